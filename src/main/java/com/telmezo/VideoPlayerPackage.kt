/*
 * Registers the player's native modules and its view manager with React Native. Each call builds
 * new instances, and building VideoDownloadModule also starts the download service, as its
 * constructor shows.
 */
package com.telmezo

import com.facebook.react.ReactPackage
import com.facebook.react.bridge.NativeModule
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.uimanager.ViewManager

/**
 * 播放器的 React Native 包：模块 VideoManager、VideoDownload，视图 CustomView
 */
class VideoPlayerPackage : ReactPackage {
    override fun createNativeModules(reactContext: ReactApplicationContext): List<NativeModule> =
        listOf(VideoManagerModule(reactContext), VideoDownloadModule(reactContext))

    override fun createViewManagers(reactContext: ReactApplicationContext): List<ViewManager<*>> =
        listOf(ReactPlayerViewManager(reactContext))
}
