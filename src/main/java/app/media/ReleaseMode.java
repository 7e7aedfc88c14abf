/*
 * Three release modes; their behaviour is defined by the code that reads them.
 */
package app.media;

public enum ReleaseMode {
    RELEASE,
    LOOP,
    STOP;
}
