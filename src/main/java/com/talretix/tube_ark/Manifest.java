package com.talretix.tube_ark;

/**
 * Declares no members; permission names are kept in the nested class Manifest$permission.
 */
public final class Manifest {
}
