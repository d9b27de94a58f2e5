// Stand-in for pl.droidsonroids.gif.GifImageView (android-gif-drawable 1.2.6). The real view decodes through
// libpl_droidsonroids_gif.so, an Android (bionic) library that needs libandroid, libjnigraphics and liblog and so
// cannot load on the JVM under Robolectric. This stand-in is an ImageView that shows the gif's first frame; it reads
// the uri with BitmapFactory, as ImageView's own ImageDecoder path fails under Robolectric's default graphics.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

public class GifImageView extends ImageView {
    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            setImageDrawable(null);
        }
    }
}
