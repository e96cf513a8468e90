/*
 * Test runner for every test class here. It changes the class loader so org.apache.http classes
 * come from the test class path. It also swaps in a lifecycle that names the phone's networks
 * before each test. Robolectric asks for the class loader configuration per test method and
 * instantiates the lifecycle class returned here.
 */
package com.elnono.cardsharing;

import java.lang.reflect.Method;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import stubphone.Network;

/**
 * Robolectric, with Apache HttpClient 4 taken from the class path rather than from the few old
 * org.apache.http classes that android-all holds, and the phone's networks named.
 */
public class AppTestRunner extends RobolectricTestRunner {

  public AppTestRunner(Class<?> testClass) throws InitializationError {
    super(testClass);
  }

  @Override
  protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
    // doNotAcquirePackage stops Robolectric's instrumenting loader from loading the package
    // itself, so those classes come from the parent loader and the class path.
    return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
        .doNotAcquirePackage("org.apache.http")
        .build();
  }

  @Override
  protected Class<? extends TestLifecycle> getTestLifecycleClass() {
    return PhoneLifecycle.class;
  }

  public static class PhoneLifecycle extends DefaultTestLifecycle {
    @Override
    public void beforeTest(Method method) {
      // The default setup runs first so the application exists before Network reads it.
      super.beforeTest(method);
      Network.nameNetworks(RuntimeEnvironment.getApplication());
    }
  }
}
