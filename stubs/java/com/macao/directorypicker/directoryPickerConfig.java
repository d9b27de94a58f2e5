// Stand-in for com.macao.directorypicker.directoryPickerConfig (the directory picker library is not served anywhere):
// the extra names the picker reads and writes.
package com.macao.directorypicker;

public class directoryPickerConfig {
    public static final String CREATE_NEW_DIRECTORY_WITH_THIS_NAME = "CREATE_NEW_DIRECTORY_WITH_THIS_NAME";
    public static final String ALLOW_READ_EXTERNAL_STORAGE = "ALLOW_READ_EXTERNAL_STORAGE";
    public static final String ACTIVITY_CODE_REQUEST = "ACTIVITY_CODE_REQUEST";
    public static final String GET_DIRECTORY_FROM_RESULTS = "GET_DIRECTORY_FROM_RESULTS";
}
