/*
 * A single-method interface, so a lambda or method reference can serve as a Worker.
 */
package app.worker;

public interface Worker {
    void start();
}
