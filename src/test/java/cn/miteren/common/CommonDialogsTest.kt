/*
 * Exercises CommonDialog, built through its chained setters, and the DialogLoad loading dialog on
 * a plain activity. It checks the shown texts and visibility, that the left and right listeners
 * run without closing the dialog while the close image does close it, and that DialogLoad keeps
 * its last label and tolerates repeated cancels.
 */
package cn.miteren.common

import android.app.Dialog
import android.view.View
import android.widget.TextView
import cn.miteren.activity
import cn.miteren.common.view.CommonDialog
import cn.miteren.common.view.DialogLoad
import cn.miteren.idle
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CommonDialogsTest {
    @Test
    fun commonDialogShowsItsTextsAndLeavesDismissToTheListeners() {
        // Captures the dialog the left listener is given, checked below to be the same instance.
        var left: Dialog? = null
        var rights = 0
        val dialog = CommonDialog(activity()).setShowTitle(true).setTitleText("标题").setContentText("内容")
            .setShowCloseImg(true).setRightBtnText("好")
            .setOnLeftClick { left = it }.setOnRightClick { rights++ }
            .create()
        dialog.show()
        idle()
        assertEquals("标题", dialog.findViewById<TextView>(R.id.common_dialog_title_text)!!.text.toString())
        assertEquals("内容", dialog.findViewById<TextView>(R.id.common_dialog_content_text)!!.text.toString())
        // No left text was set, so the default shows.
        assertEquals("取消", dialog.findViewById<TextView>(R.id.common_dialog_left_text)!!.text.toString())
        assertEquals("好", dialog.findViewById<TextView>(R.id.common_dialog_right_text)!!.text.toString())

        dialog.findViewById<View>(R.id.common_dialog_left_text)!!.performClick()
        dialog.findViewById<View>(R.id.common_dialog_right_text)!!.performClick()
        assertSame(dialog, left)
        assertEquals(1, rights)
        // Neither button click dismissed the dialog.
        assertTrue(dialog.isShowing)

        dialog.findViewById<View>(R.id.common_dialog_close_img)!!.performClick()
        assertFalse(dialog.isShowing)
        // Closing through the image does not call the right listener.
        assertEquals(1, rights)
    }

    @Test
    fun hiddenPartsStayGone() {
        val dialog = CommonDialog(activity()).setLeftVisibility(View.GONE).create()
        // Title and close image stay gone unless the builder turns them on.
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.common_dialog_title_text)!!.visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.common_dialog_close_img)!!.visibility)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.common_dialog_left_text)!!.visibility)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.common_dialog_right_text)!!.visibility)
    }

    @Test
    fun loadingDialogShowsItsLabelAndCancels() {
        val load = DialogLoad(activity())
        val label = load.findViewById<TextView>(R.id.id_tv_loadingmsg)!!
        load.showDialog("加载中")
        assertTrue(load.isShowing)
        assertEquals("加载中", label.text.toString())
        // An empty message leaves the previous label unchanged.
        load.showDialog("")
        assertEquals("加载中", label.text.toString())
        load.cancelDialog()
        assertFalse(load.isShowing)
        // A second cancel on a closed dialog must not throw.
        load.cancelDialog()
    }
}
