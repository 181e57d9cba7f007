package kk.imagelocker

import androidx.core.content.FileProvider
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.startup.AppInitializer
import java.lang.reflect.Method
import org.junit.runners.model.FrameworkMethod
import org.robolectric.DefaultTestLifecycle
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.TestLifecycle
import org.robolectric.internal.AndroidSandbox
import org.robolectric.internal.bytecode.Sandbox

/**
 * Starts each test as a device starts the app: the manifest's providers are created before
 * Application.onCreate (so ProcessLifecycleOwner dispatches to MyApplication's observer), with the
 * process singletons of the previous test reset.
 */
class DeviceStartRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun beforeTest(sandbox: Sandbox, method: FrameworkMethod, bootstrappedMethod: Method) {
        val env = (sandbox as AndroidSandbox).testEnvironment
        env.javaClass.getMethod("setInstallContentProviders", Boolean::class.javaPrimitiveType).invoke(env, true)
        sandbox.robolectricClassLoader.loadClass(ProcessSingletons::class.java.name).getMethod("reset").invoke(null)
        super.beforeTest(sandbox, method, bootstrappedMethod)
    }

    override fun getTestLifecycleClass(): Class<out TestLifecycle> = DeviceStartLifecycle::class.java
}

/**
 * Once this test's app exists: its caches are cleared again (a background job of the previous
 * test may have filled them with that test's app) and the preferences cache starts with this app.
 */
class DeviceStartLifecycle : DefaultTestLifecycle() {
    override fun prepareTest(test: Any) {
        ProcessSingletons.resetAppCaches()
        app.util.DialogUtil.getPreferences(RuntimeEnvironment.getApplication())
        super.prepareTest(test)
    }
}

object ProcessSingletons {
    @JvmStatic
    fun reset() {
        AppInitializer::class.java.getDeclaredField("sInstance").apply { isAccessible = true }.set(null, null)
        val owner = ProcessLifecycleOwner.get()
        fun set(name: String, value: Any?) =
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        set("startedCounter", 0); set("resumedCounter", 0); set("pauseSent", true); set("stopSent", true); set("handler", null)
        set("registry", LifecycleRegistry(owner))
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
        resetAppCaches()
    }

    @JvmStatic
    fun resetAppCaches() {
        // the app's own process-wide caches, which a device starts empty
        fun clear(cls: String, name: String, value: Any?, owner: Any? = null) =
            Class.forName(cls).getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        clear("app.util.DialogUtilKt", "prefs", null)
        clear("app.storage.FileUtilsKt", "internalPathCache", "")
        val db = Class.forName("app.locker.data.LockerDatabase")
        clear(db.name, "database", null, db.getField("INSTANCE").get(null))
        val roots = Class.forName("app.storage.StorageRoots")
        val rootsObject = roots.getField("INSTANCE").get(null)
        clear(roots.name, "storageRoots", ArrayList<String>(), rootsObject)
        clear(roots.name, "internalPath", "", rootsObject)
        clear(roots.name, "sdcardPath", "", rootsObject)
        app.locker.data.ThemeChangeState.setPending(false)
    }
}
