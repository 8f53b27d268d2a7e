/*
 * Checks that MessageFactory drops malformed server messages and posts a conversation event code
 * for each failure. The listener is registered in the constructor, so codes records, in order,
 * every ConversationEventBus event posted while the test runs.
 */
package cn.zensaro

import cn.zensaro.base.event.EventCenter
import cn.zensaro.biz.event.ConversationEventBus
import cn.zensaro.biz.message.send.MessageFactory
import cn.zensaro.biz.protocol.proto.SyncProtos
import cn.zensaro.biz.protocol.proto.im.SyncMessage
import com.google.protobuf.ByteString
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The IM part's strings are hidden (blank tables), so only the paths of MessageFactory that read none
 * can run: a message that the server sends malformed is dropped and reported on the event bus.
 */
@RunWith(RobolectricTestRunner::class)
class MessageFactoryTest {
    private val codes = mutableListOf<Int>()

    init {
        EventCenter.getInstance().register(ConversationEventBus.Event::class.java) {
            codes.add((it as ConversationEventBus.Event).code)
        }
    }

    /**
     * Builds a sync item whose content type is the given text. It has a fixed sender, id and time,
     * a custom notification and extra fields set.
     */
    private fun item(json: String) = SyncProtos.SyncItem.newBuilder()
        .setSenderId(7).setMsgId(1).setCreateTime(1000)
        .setPayload(SyncProtos.Payload.newBuilder().setContentType(ByteString.copyFromUtf8(json))
            .setNotification(SyncProtos.Notification.newBuilder().setCustom(true)))
        .setExtra(SyncProtos.Extra.newBuilder().setNotificationDisabled(true).setMsgCount(3))
        .build()

    @Test
    fun malformedMessagesAreDroppedAndReported() {
        // a message that is not JSON is dropped alone; a synced message without a version: none loaded, 871314 posted
        val loaded = MessageFactory.loadMessages(0, listOf(item("not json"), item("{}")), emptyMap(), emptyList(), emptyList())
        assertNull(loaded.result)
        assertEquals(listOf(871314), codes)

        // a pushed message without content: 871315
        assertNull(MessageFactory.fromSyncMessage(SyncMessage.newBuilder().setMsgId(2).build(), 0))
        // A null message posts 871315 as well, the same as a message without content.
        assertNull(MessageFactory.fromSyncMessage(null, 0))
        assertEquals(listOf(871314, 871315, 871315), codes)
    }
}
