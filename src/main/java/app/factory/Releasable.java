/*
 * One-method interface; release() takes no arguments and returns nothing.
 */
package app.factory;

public interface Releasable {

    void release();
}
