/*
 * Factory that builds a new PagerModel on every get call, pulling a fresh DataSource and
 * PagerService from its two providers each time. create wraps construction, and newInstance builds
 * a model directly from dependencies already in hand.
 */
package app.pager;

import app.data.DataSource;
import app.di.Factory;
import app.inject.Provider;

public final class StateFactory implements Factory<PagerModel> {
  private final Provider<DataSource> sourceProvider;

  private final Provider<PagerService> dependencyProvider;

  public StateFactory(Provider<DataSource> sourceProvider, Provider<PagerService> dependencyProvider) {
    this.sourceProvider = sourceProvider;
    this.dependencyProvider = dependencyProvider;
  }

  public static StateFactory create(Provider<DataSource> sourceProvider, Provider<PagerService> dependencyProvider) {
    return new StateFactory(sourceProvider, dependencyProvider);
  }

  public static PagerModel newInstance(DataSource source, PagerService dependency) {
    return new PagerModel(source, dependency);
  }

  @Override
  public PagerModel get() {
    return newInstance(sourceProvider.get(), dependencyProvider.get());
  }
}
