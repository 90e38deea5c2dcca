/*
 * Supplies MenuViewModel with no inputs, so one factory object can serve every caller.
 */
package by.telvolin.business.tracker.ui.menu;

import dagger.internal.Factory;

/**
 * Stateless factory for MenuViewModel; the view model needs no dependencies.
 */
public final class MenuViewModel_Factory implements Factory<MenuViewModel> {
  @Override
  public MenuViewModel get() {
    return newInstance();
  }

  public static MenuViewModel_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static MenuViewModel newInstance() {
    return new MenuViewModel();
  }

  /**
   * The JVM builds INSTANCE once, when create() first touches this holder, and every later
   * create() returns that same object.
   */
  private static final class InstanceHolder {
    private static final MenuViewModel_Factory INSTANCE = new MenuViewModel_Factory();
  }
}
