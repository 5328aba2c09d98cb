/*
 * Declares read-only state queries: four boolean flags and access to a StateHolder of
 * FeatureState.
 */
package app.core;

import app.state.StateHolder;

public interface Stateful {

    boolean isReady();

    boolean isLoading();

    boolean isEnabled();

    StateHolder<FeatureState> getStateHolder();

    boolean isVisible();

}
