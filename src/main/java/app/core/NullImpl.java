/*
 * Implements Feature with nothing beyond a public no-argument constructor.
 */
package app.core;

final class NullImpl implements Feature {

    public NullImpl(){}
}
