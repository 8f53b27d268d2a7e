/*
 * Checks the base activity, fragment, presenter and recycler adapter through small subclasses that
 * append each template callback to a calls list. RecordingPresenter adds two empty disposables to
 * the base presenter's mSubList, so disposal on destroy can be seen from the test. The activity
 * and fragment tests assert the callback order after setup, then destroy and check the
 * disposables; the activity test also checks how permission results are routed. The adapter test
 * edits the list through each method, then lays out a real RecyclerView to click a row.
 */
package cn.miteren.common

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.miteren.app
import cn.miteren.common.base.BaseAbstractActivity
import cn.miteren.common.base.BaseAbstractFragment
import cn.miteren.common.base.BaseAbstractPresenter
import cn.miteren.common.base.BaseRecyclerAdapter
import cn.miteren.common.base.BaseView
import cn.miteren.idle
import io.reactivex.disposables.Disposables
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class RecordingPresenter(view: BaseView) : BaseAbstractPresenter<BaseView>(view) {
    /**
     * Empty disposables start undisposed, so isDisposed being true after destroy shows the base
     * class disposed everything in mSubList.
     */
    val subscriptions = listOf(Disposables.empty(), Disposables.empty())

    init {
        mSubList.addAll(subscriptions)
    }
}

class TemplateActivity : BaseAbstractActivity() {
    val calls = mutableListOf<String>()
    val recording = RecordingPresenter(this)
    override fun getPresenter() = recording
    override fun initContentView(): Int {
        calls += "initContentView"
        // Any existing layout works here; the tests look only at calls.
        return R.layout.dialogload
    }
    override fun initBundle() { calls += "initBundle" }
    override fun initUiAndListener() { calls += "initUiAndListener" }
    override fun initNetData() { calls += "initNetData" }
    override fun permissionSuccess(requestCode: Int) { calls += "success $requestCode" }
    override fun permissionFail(requestCode: Int) { calls += "fail $requestCode" }
    override fun getContext(): Context = this
}

class TemplateFragment : BaseAbstractFragment() {
    val calls = mutableListOf<String>()
    val recording = RecordingPresenter(this)
    override fun getPresenter() = recording
    override fun initContentView(): View { calls += "initContentView"; return TextView(activity) }
    /**
     * Records the id argument, so a missing Bundle would show as "getBundle null".
     */
    override fun getBundle(arguments: Bundle?) { calls += "getBundle ${arguments?.getString("id")}" }
    override fun initUiAndListener(view: View) { calls += "initUiAndListener" }
    override fun initNetData() { calls += "initNetData" }
    override fun visibleToUser() { calls += "visibleToUser" }
}

class TextAdapter(context: Context) : BaseRecyclerAdapter<String>(context) {
    override fun onCreateViewHolder(parent: android.view.ViewGroup, viewType: Int) =
        BaseRecyclerViewHolder(TextView(mContext))
    override fun onInitView(holder: BaseRecyclerViewHolder, t: String?, position: Int) {
        (holder.view as TextView).text = t
    }
}

@RunWith(RobolectricTestRunner::class)
class BaseClassesTest {
    @Test
    fun activityRunsItsTemplateInOrderAndDetachesThePresenterOnDestroy() {
        app()
        val controller = Robolectric.buildActivity(TemplateActivity::class.java).setup()
        val activity = controller.get()
        // setup runs create, start and resume, so every init step has already run once.
        assertEquals(listOf("initContentView", "initBundle", "initUiAndListener", "initNetData"), activity.calls)
        // Destroy must dispose both subscriptions and clear the presenter's mView.
        controller.destroy()
        assertTrue(activity.recording.subscriptions.all { it.isDisposed })
        assertNull(activity.recording.mView)
    }

    @Test
    fun permissionResultsReachSuccessOrFailForTheRequestedCodeOnly() {
        val app = app()
        val activity = Robolectric.buildActivity(TemplateActivity::class.java).setup().get()
        // Drops the entries setup added, leaving only permission results.
        activity.calls.clear()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // CAMERA is already granted, so success is called at once with code 3 and no system
        // request is made.
        activity.requestPermission(arrayOf(Manifest.permission.CAMERA), 3)
        // RECORD_AUDIO is not granted, so a system request with code 7 goes out and nothing is
        // called until a result arrives.
        activity.requestPermission(arrayOf(Manifest.permission.RECORD_AUDIO), 7)
        assertEquals(listOf("success 3"), activity.calls)
        assertEquals(7, shadowOf(activity).lastRequestedPermission.requestCode)
        val audio = arrayOf(Manifest.permission.RECORD_AUDIO)
        activity.onRequestPermissionsResult(7, audio, intArrayOf(PackageManager.PERMISSION_DENIED))
        activity.onRequestPermissionsResult(7, audio, intArrayOf(PackageManager.PERMISSION_GRANTED))
        // Code 8 was never requested, so this result adds nothing; the two code-7 results map
        // denied to fail and granted to success.
        activity.onRequestPermissionsResult(8, audio, intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertEquals(listOf("success 3", "fail 7", "success 7"), activity.calls)
    }

    @Test
    fun fragmentRunsItsTemplateAndDetachesThePresenterOnDestroy() {
        app()
        val controller = Robolectric.buildActivity(FragmentActivity::class.java).setup()
        val fragment = TemplateFragment().apply { arguments = Bundle().apply { putString("id", "42") } }
        // commitNow attaches the fragment synchronously, so its init callbacks have run before the
        // next line.
        controller.get().supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        // Becoming visible calls visibleToUser, which lands after initNetData.
        @Suppress("DEPRECATION") fragment.userVisibleHint = true
        assertEquals(listOf("initContentView", "getBundle 42", "initUiAndListener", "initNetData", "visibleToUser"), fragment.calls)
        controller.destroy()
        assertTrue(fragment.recording.subscriptions.all { it.isDisposed })
    }

    @Test
    fun recyclerAdapterEditsItsListAndReportsClicks() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val adapter = TextAdapter(activity)
        // On an empty list getItem returns null rather than throwing, and the view type is 0.
        assertNull(adapter.getItem(0))
        assertEquals(0, adapter.getItemViewType(0))
        // Trace: addAll gives [b, c], addHead [a, b, c], add(3, d) [a, b, c, d], addLast [a, b, c,
        // d, e]; add(null) adds nothing, remove(9) is out of range and ignored, remove(4) drops e.
        adapter.addAll(listOf("b", "c"))
        adapter.addHead("a")
        adapter.add(3, "d")
        adapter.addLast("e")
        adapter.add(null)
        adapter.remove(9)
        adapter.remove(4)
        assertEquals(listOf("a", "b", "c", "d"), adapter.list)
        // Once the list is non-empty, position 0 has view type 1.
        assertEquals(1, adapter.getItemViewType(0))

        var clicked = -1
        adapter.setOnItemClickListener { _, position -> clicked = position }
        val recycler = RecyclerView(activity).apply { layoutManager = LinearLayoutManager(activity) }
        activity.setContentView(recycler, FrameLayout.LayoutParams(400, 800))
        recycler.adapter = adapter
        // Measured and laid out by hand at 400×800 so rows are bound without waiting for a frame.
        recycler.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 400, 800)
        idle()
        val row = recycler.findViewHolderForAdapterPosition(2)!!.itemView as TextView
        assertEquals("c", row.text.toString())
        // The click listener gets the row's adapter position, 2 for c.
        row.performClick()
        assertEquals(2, clicked)

        adapter.clear()
        assertEquals(0, adapter.itemCount)
    }
}
