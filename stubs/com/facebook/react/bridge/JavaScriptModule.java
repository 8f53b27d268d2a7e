/* Stand-in for React Native's JavaScriptModule: a module that JS implements (see ReactContext). */
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
