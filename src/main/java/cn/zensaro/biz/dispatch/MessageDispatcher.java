/*
 * Routes packets received from the IM connection to handlers, events or pending-request callbacks
 * according to each message's command number. handlePacket turns raw bytes into a JMPacket through
 * parsePacket, consults RequestSender.prepare, then reads the ProtocolMessage command and picks a
 * branch. Branches delegate to singleton handlers, post events on EventCenter, or complete
 * callbacks registered in RequestRegistry under the request id. completeRequest and failRequest
 * resolve the same callbacks for completion and failure. onNotificationClick runs on a Task to
 * clear a conversation's unread count, then either posts a click event or launches the app.
 */
package cn.zensaro.biz.dispatch;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import cn.zensaro.base.event.EventCenter;
import cn.zensaro.common.log.Logger;
import cn.zensaro.common.task.Task;
import cn.zensaro.biz.handler.BasicHandler;
import cn.zensaro.biz.handler.ChatHandler;
import cn.zensaro.biz.handler.CommandHandler;
import cn.zensaro.biz.conversation.ConversationManager;
import cn.zensaro.biz.model.Conversation;
import cn.zensaro.biz.event.ConversationEventBus;
import cn.zensaro.biz.protocol.JMPacket;
import cn.zensaro.biz.protocol.RequestRegistry;
import cn.zensaro.biz.protocol.RequestSender;
import cn.zensaro.biz.protocol.model.ProtocolMessage;
import cn.zensaro.biz.protocol.model.RequestCallback;
import cn.zensaro.biz.protocol.proto.MessageProtos;
import cn.zensaro.biz.protocol.proto.SyncProtos;
import cn.zensaro.biz.protocol.proto.header.PacketHeader;
import cn.zensaro.biz.protocol.proto.im.ChatRoomMemberNotification;
import cn.zensaro.biz.protocol.proto.im.SyncMessage;
import cn.zensaro.biz.util.ApiHelper;
import cn.zensaro.biz.util.GroupInfoHelper;
import com.google.protobuf.ByteString;
import cn.jpush.im.android.api.enums.ConversationType;
import cn.jpush.im.android.api.event.ChatRoomNotificationEvent;
import cn.jpush.im.android.api.event.CommandNotificationEvent;
import cn.jpush.im.android.api.event.NotificationClickEvent;
import cn.jpush.im.android.api.jmrtc.JMRtcNotificationEvent;
import cn.jpush.im.android.api.model.Message;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class MessageDispatcher {

	/**
	 * Table of 29 entries filled once by the static initializer; indexes into it supply log tags
	 * and messages and the arguments passed to ApiHelper.checkUid.
	 */
	private static final String[] STRINGS;
	/**
	 * Shared across all calls; handleMemberUpdate appends each event id it forwards and skips ids
	 * already present. Nothing in this class removes entries, and contains is a linear scan over
	 * the list.
	 */
	public static List<Long> handledIds = new ArrayList<Long>();

	// decodes the string table
	static {
		// Each pass of the outer loop transforms the current input string, interns the result and
		// stores it in decoded[index]. Stage starts at -1, so the default case fills slot 0 first
		// and moves to stage 0 and index 1. Each later case advances both by one until stage 27
		// fills slot 28 and publishes the array.
		String[] decoded = new String[29];
		String encoded = "";
		int stage = -1;
		int index = 0;
		outer: while (true) {
			char[] chars = encoded.toCharArray();
			int length = chars.length;
			int position = 0;
			int pending;
			if (length <= 1) {
				pending = 1;
			} else {
				pending = 0;
			}
			// Alternates between transforming the character at position and checking whether
			// position has reached length, so each character is transformed exactly once before
			// the string is built.
			while (true) {
				if (pending != 0) {
					int next = position;
					while (true) {
						char ch = chars[position];
						// The value mixed into each character is selected from five constants by
						// the position modulo 5, so the pattern repeats every five characters.
						int keyIndex = next % 5;
						chars[position] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 61 : 110 : 45 : 19 : 46));
						next++;
						if (length != 0) {
							break;
						}
						position = length;
					}
					position = next;
					pending = 0;
					continue;
				}
				if (length <= position) {
					String value = new String(chars).intern();
					switch (stage) {
					case 0:
						decoded[index] = value;
						encoded = "";
						index = 2;
						stage = 1;
						break;
					case 1:
						decoded[index] = value;
						encoded = "";
						index = 3;
						stage = 2;
						break;
					case 2:
						decoded[index] = value;
						encoded = "";
						stage = 3;
						index = 4;
						break;
					case 3:
						decoded[index] = value;
						encoded = "";
						stage = 4;
						index = 5;
						break;
					case 4:
						decoded[index] = value;
						encoded = "";
						index = 6;
						stage = 5;
						break;
					case 5:
						decoded[index] = value;
						encoded = "";
						index = 7;
						stage = 6;
						break;
					case 6:
						decoded[index] = value;
						encoded = "";
						index = 8;
						stage = 7;
						break;
					case 7:
						decoded[index] = value;
						encoded = "";
						index = 9;
						stage = 8;
						break;
					case 8:
						decoded[index] = value;
						encoded = "";
						index = 10;
						stage = 9;
						break;
					case 9:
						decoded[index] = value;
						encoded = "";
						index = 11;
						stage = 10;
						break;
					case 10:
						decoded[index] = value;
						encoded = "";
						index = 12;
						stage = 11;
						break;
					case 11:
						decoded[index] = value;
						encoded = "";
						index = 13;
						stage = 12;
						break;
					case 12:
						decoded[index] = value;
						encoded = "";
						index = 14;
						stage = 13;
						break;
					case 13:
						decoded[index] = value;
						encoded = "";
						index = 15;
						stage = 14;
						break;
					case 14:
						decoded[index] = value;
						encoded = "";
						index = 16;
						stage = 15;
						break;
					case 15:
						decoded[index] = value;
						encoded = "";
						index = 17;
						stage = 16;
						break;
					case 16:
						decoded[index] = value;
						encoded = "";
						index = 18;
						stage = 17;
						break;
					case 17:
						decoded[index] = value;
						encoded = "";
						index = 19;
						stage = 18;
						break;
					case 18:
						decoded[index] = value;
						encoded = "";
						stage = 19;
						index = 20;
						break;
					case 19:
						decoded[index] = value;
						encoded = "";
						index = 21;
						stage = 20;
						break;
					case 20:
						decoded[index] = value;
						index = 22;
						encoded = "";
						stage = 21;
						break;
					case 21:
						decoded[index] = value;
						index = 23;
						encoded = "";
						stage = 22;
						break;
					case 22:
						decoded[index] = value;
						index = 24;
						encoded = "";
						stage = 23;
						break;
					case 23:
						decoded[index] = value;
						index = 25;
						encoded = "";
						stage = 24;
						break;
					case 24:
						decoded[index] = value;
						index = 26;
						encoded = "";
						stage = 25;
						break;
					case 25:
						decoded[index] = value;
						index = 27;
						encoded = "";
						stage = 26;
						break;
					case 26:
						decoded[index] = value;
						index = 28;
						encoded = "";
						stage = 27;
						break;
					case 27:
						decoded[index] = value;
						// The table becomes visible only after its last slot is written; the
						// labelled break then leaves both loops.
						STRINGS = decoded;
						break outer;
					default:
						decoded[index] = value;
						encoded = "";
						stage = 0;
						index = 1;
						break;
					}
					break;
				}
				pending = 1;
			}
		}
	}

	/**
	 * Handles a received packet.
	 */
	public static void handlePacket(int type, long requestId, byte[] content) {

		// Yields null when content is null or type is anything other than 100.
		JMPacket jmPacket = parsePacket(type, requestId, content);
		Logger.verbose(STRINGS[19], STRINGS[13]);
		boolean canSendRequest = true;

		if (jmPacket == null) {
			Logger.error(STRINGS[19], STRINGS[23]);
			canSendRequest = false;
		} else {
			// The boolean from prepare decides whether the bytes are parsed again. When it is
			// true, a new JMPacket built from the same array replaces the one prepare saw; when
			// false, that same packet is kept.
			canSendRequest = RequestSender.prepare(jmPacket);
		}

		// parse the packet again when the check returned true
		if (canSendRequest) {
			jmPacket = parsePacket(type, requestId, content);
		}

		// Reached only when parsing failed, so the concatenated packet in the log is always null.
		if (jmPacket == null) {
			Logger.debug(STRINGS[5],
					STRINGS[20] + jmPacket);
			return;
		}

		ProtocolMessage msg = jmPacket.getMessage();

		// A packet whose message is null is logged and dropped before any command is read.
		if (msg == null) {
			Logger.warnDetail(STRINGS[5], STRINGS[11]);
			return;
		}

		Logger.debug(STRINGS[5], STRINGS[17] + msg.toString());

		int cmd = msg.getCommand();
		Logger.debugDetail(STRINGS[5], STRINGS[9] + cmd);
		// Every command except 1 is dropped without logging unless ApiHelper.checkUid passes.
		if (cmd != 1 && !ApiHelper.checkUid(STRINGS[24])) {
			return;
		}

		switch (cmd) {

		// For sync type 1 the bytes are parsed a further time and the parsed message is sent back
		// under the same request id before the notification is handled. SyncNotifyHandler receives
		// every sync notification, whatever its type.
		case 13:
			SyncProtos.SyncNotify syncResponse = (SyncProtos.SyncNotify) msg.getBody();
			if (1 == syncResponse.getSyncType()) {
				JMPacket packet;
				packet = parsePacket(type, requestId, content);
				if (packet != null) {
					ProtocolMessage synReq = packet.getMessage();
					Logger.verbose(STRINGS[19], STRINGS[14]);
					if (synReq == null) {
						Logger.error(STRINGS[19],
								STRINGS[16]);
					} else {
						RequestSender.send(requestId, synReq);
					}
				}
			}
			SyncNotifyHandler.getInstance().handle(syncResponse);
			break;
		case 39:
			Logger.debug(STRINGS[5], STRINGS[18]);
			break;
		// Builds an event from the source uid, source rid, the type found by
		// CommandNotificationEvent.Type.get and the content decoded as UTF-8, and posts it.
		case 58:
			SyncProtos.CommandNotification commandNotificationUpdate = (SyncProtos.CommandNotification) msg
					.getBody();
			long srcUid = commandNotificationUpdate.getSrcUid();
			long srcRid= commandNotificationUpdate.getSrcRid();
			int cmdType = commandNotificationUpdate.getCmdType();
			String commandContent = commandNotificationUpdate.getContent().toStringUtf8();
			CommandNotificationEvent commandEvent = new CommandNotificationEvent(srcUid, srcRid, CommandNotificationEvent.Type.get(cmdType),commandContent);	
			EventCenter.getInstance().post(commandEvent);			
			break;
		// Needs a second uid check with its own argument. Only codes 130 to 133, 135 and 136 map
		// to an event type. For example, code 134 falls to the default branch, which logs an error
		// and returns without posting anything.
		case 54:
			if (!ApiHelper.checkUid(STRINGS[12])) {
				Logger.warnDetail(STRINGS[5], STRINGS[4]);
				return;
			}
			ChatRoomMemberNotification chatRoomMemberNotificationUpdate = (ChatRoomMemberNotification) msg
					.getBody();
			ChatRoomNotificationEvent.Type eventType = null;
			switch (chatRoomMemberNotificationUpdate.getEventType()) {
			case 130:
				eventType = ChatRoomNotificationEvent.Type.add_chatroom_admin;
				break;
			case 131:
				eventType = ChatRoomNotificationEvent.Type.del_chatroom_admin;
				break;
			case 132:
				eventType = ChatRoomNotificationEvent.Type.add_chatroom_blacklist;
				break;
			case 133:
				eventType = ChatRoomNotificationEvent.Type.del_chatroom_blacklist;
				break;
			case 135:
				eventType = ChatRoomNotificationEvent.Type.add_chatroom_silence;
				break;
			case 136:
				eventType = ChatRoomNotificationEvent.Type.del_chatroom_silence;
				break;
			default:
				Logger.errorDetail(STRINGS[5], STRINGS[10]);
				return;
			}

			ChatRoomNotificationEvent chatRoomMemberNotificationEvent = new ChatRoomNotificationEvent(
					chatRoomMemberNotificationUpdate.getRoomId(),
					eventType,
					chatRoomMemberNotificationUpdate.getOperatorId(),
					chatRoomMemberNotificationUpdate.getTargetList(),
					chatRoomMemberNotificationUpdate.getEventId(),
					chatRoomMemberNotificationUpdate.getCreateTime());
			EventCenter.getInstance().post(chatRoomMemberNotificationEvent);
			break;

		// Forwards the synced message to ConversationEventBus after a uid check.
		case 48:
			if (!ApiHelper.checkUid(STRINGS[0])) {
				Logger.warnDetail(STRINGS[5], STRINGS[4]);
				return;
			}
			SyncMessage notifyMsg = (SyncMessage) msg.getBody();
			Logger.infoDetail(STRINGS[5],
					STRINGS[2] + notifyMsg.getMsgId());
			ConversationEventBus.getInstance().onMessageNotify(notifyMsg);
			break;

		case 63:
			CommandHandler.getInstance().handle(msg);
			break;

		case 60:
			BasicHandler.getInstance().handle(msg);
			break;

		// Event notifications go through the deduplicating handleMemberUpdate.
		case 14:
			handleMemberUpdate(msg);
			break;

		case 40:
			ChatHandler.getInstance().handle(msg);
			break;

		// rtcControl is final so the anonymous callback can read it. Control type 3 first fetches
		// the group info and applies the payload only when the fetch finishes. Type 4 applies it
		// at once, and any other type is ignored.
		case 68:
			Conversation rtcConversation;
			final MessageProtos.RtcControl rtcControl = (MessageProtos.RtcControl) msg
					.getBody();
			long groupId = rtcControl.getGroupId();
			if (3 == rtcControl.getControlType()) {
				GroupInfoHelper.fetchGroupInfo(groupId, new GroupInfoHelper.Callback() {

					@Override
					public void onFinished() {
						Conversation conversation = ConversationManager.getInstance()
								.getOrCreateGroupConversation(rtcControl.getGroupId());
						if (conversation != null) {
							conversation.applyRtcControl(rtcControl.getPayload());
						}
					}
				});

			} else if (4 == rtcControl.getControlType()) {
				rtcConversation = ConversationManager.getInstance()
						.getOrCreateGroupConversation(groupId);
				if (rtcConversation != null) {
					rtcConversation.applyRtcControl(rtcControl.getPayload());
				}
			}
			break;

		// A callback registered under requestId takes the message. Otherwise the body is cast to
		// ByteString and posted as an RTC notification, so a body of any other type would throw
		// ClassCastException here.
		case 1000:
			Logger.debug(STRINGS[5],
					STRINGS[22] + requestId + STRINGS[15] + msg);
			RequestCallback callback = RequestRegistry.callbacks
					.get(requestId);
			if (callback == null) {
				EventCenter
						.getInstance().post(
								new JMRtcNotificationEvent((ByteString) msg
										.getBody()));
			} else {
				callback.onResponse(msg);
			}
			break;

		// Any other command is treated as the reply to an outstanding request; when no callback is
		// registered it is only logged.
		default:
			RequestCallback requestCallback = RequestRegistry.callbacks
					.get(requestId);
			
			if (requestCallback == null) {
				Logger.debug(STRINGS[5],
						STRINGS[21]);
			} else {
				requestCallback.onResponse(msg);
			}
			break;
		}
	}

	/**
	 * Looks up the callback for the request id and signals completion; the entry is not removed
	 * from RequestRegistry here.
	 */
	public static void completeRequest(long requestId) {

		RequestCallback callback =  RequestRegistry.callbacks.get(requestId);
		if (callback == null) {
			Logger.debug(STRINGS[5], STRINGS[8]);
		} else {
			callback.onComplete();
		}
	}
	
	/**
	 * Same lookup as completeRequest, but signals failure; an unknown request id is only logged.
	 */
	public static void failRequest(long requestId) {

		RequestCallback callback =  RequestRegistry.callbacks.get(requestId);
		if (callback == null) {
			Logger.debug(STRINGS[5], STRINGS[8]);
		} else {
			callback.onFailure();
		}
	}	


	/**
	 * Handles a click on a push notification.
	 */
	public static void onNotificationClick(final Context context,
			final Intent intent) {

		// The work runs through Task.execute instead of on the caller's thread. The anonymous
		// Callable keeps its own eight-entry string table.
		Task.execute(new Callable<Void>() {
			private static final String[] CLICK_STRINGS;

			// decodes the string table
			static {
				// Uses the same stage and index chain as the outer table, but with eight slots;
				// stage 6 fills slot 7 and publishes CLICK_STRINGS.
				String[] decoded = new String[8];
				String encoded = "";
				int stage = -1;
				int index = 0;
				outer: while (true) {
					char[] chars = encoded.toCharArray();
					int length = chars.length;
					int position = 0;
					int pending;
					if (length <= 1) {
						pending = 1;
					} else {
						pending = 0;
					}
					while (true) {
						if (pending != 0) {
							int next = position;
							while (true) {
								char ch = chars[position];
								int keyIndex = next % 5;
								// The value mixed into each character again cycles through five
								// constants by position modulo 5.
								chars[position] = (char) (ch ^ (keyIndex != 0 ? keyIndex != 1 ? keyIndex != 2 ? keyIndex != 3 ? 25 : 30 : 40 : 50 : 59));
								next++;
								if (length != 0) {
									break;
								}
								position = length;
							}
							position = next;
							pending = 0;
							continue;
						}
						if (length <= position) {
							String value = new String(chars).intern();
							switch (stage) {
							case 0:
								decoded[index] = value;
								encoded = "";
								index = 2;
								stage = 1;
								break;
							case 1:
								decoded[index] = value;
								encoded = "";
								index = 3;
								stage = 2;
								break;
							case 2:
								decoded[index] = value;
								encoded = "";
								stage = 3;
								index = 4;
								break;
							case 3:
								decoded[index] = value;
								encoded = "";
								stage = 4;
								index = 5;
								break;
							case 4:
								decoded[index] = value;
								encoded = "";
								index = 6;
								stage = 5;
								break;
							case 5:
								decoded[index] = value;
								index = 7;
								encoded = "";
								stage = 6;
								break;
							case 6:
								decoded[index] = value;
								CLICK_STRINGS = decoded;
								break outer;
							default:
								decoded[index] = value;
								encoded = "";
								stage = 0;
								index = 1;
								break;
							}
							break;
						}
						pending = 1;
					}
				}
			}

			@Override
			public Void call() throws Exception {
				String targetId = intent.getStringExtra(CLICK_STRINGS[7]);
				String targetAppKey = intent.getStringExtra(CLICK_STRINGS[3]);
				String conversationTypeStr = intent
						.getStringExtra(CLICK_STRINGS[2]);
				// A missing message-id extra yields -1, which the lookup further down resolves
				// through the fallback to the latest message.
				long msgId = intent.getLongExtra(CLICK_STRINGS[5], -1);

				// Enum.valueOf throws for an absent or unknown name, so the call ends with that
				// exception before any conversation is touched.
				ConversationType conversationType = ConversationType
						.valueOf(conversationTypeStr);
				Conversation conversation = ConversationManager.getInstance()
						.getOrCreateConversation(conversationType, targetId,
								targetAppKey);
				if (conversation != null) {
					// The unread count is reset before either branch, so it is cleared whether or
					// not a subscriber exists.
					conversation.resetUnreadCount();
					// With a subscriber, the event carries the message matching msgId, or the
					// conversation's latest message when that id is not found.
					if (EventCenter.getInstance().hasSubscriber(
							NotificationClickEvent.class)) {
						Message msg = conversation.getMessage(msgId);
						if (msg == null) {
							msg = conversation.getLatestMessage();
						}
						NotificationClickEvent event = new NotificationClickEvent(
								0, CLICK_STRINGS[4], msg);
						EventCenter.getInstance().post(event);
					} else {
						Logger.debugDetail(CLICK_STRINGS[1],
								CLICK_STRINGS[0]);
						// Without a subscriber, the app's own launcher intent is started.
						// FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
						// non-Activity context, and CLEAR_TOP brings an existing instance to the
						// front.
						Intent launch = context.getPackageManager()
								.getLaunchIntentForPackage(
										context.getPackageName());
						try {
							if (launch != null) {
								launch.setFlags(
										Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								context.startActivity(launch);
							} else {
								// These two log calls use the outer STRINGS table, not
								// CLICK_STRINGS.
								Logger.errorDetail(STRINGS[5],
										STRINGS[7]);
							}

						} catch (ActivityNotFoundException e) {
							Logger.errorDetail(STRINGS[5],
									STRINGS[6]);
						}
					}
				} else {
					Logger.warn(CLICK_STRINGS[1],
							CLICK_STRINGS[6]);
				}
				return null;
			}
		});
	}

	/**
	 * typeId stays 0 unless the header carries at least one attribute. Each event id is forwarded
	 * only the first time it is seen. For example, a batch with ids 7, 7, 9 on an empty list
	 * forwards 7, skips the second 7 and forwards 9, and a later batch repeating 9 skips it.
	 */
	private static void handleMemberUpdate(ProtocolMessage msg) {
		if (!ApiHelper.checkUid(STRINGS[0])) {
			Logger.warnDetail(STRINGS[5], STRINGS[4]);
			return;
		}

		int typeId = 0;
		SyncProtos.EventNotifications updateNotify = (SyncProtos.EventNotifications) msg
				.getBody();
		PacketHeader header = msg.getHeader();
		Logger.debug(STRINGS[5], STRINGS[1] + header.getAttributes().getCount());
		// Only the value of the first attribute is used, even when the count is larger than one.
		if (header.getAttributes().getCount() > 0)
			typeId = header.getAttributes().getValue();
		for (SyncProtos.EventNotification notification : updateNotify.getEventList()) {
			Logger.infoDetail(STRINGS[5], STRINGS[2] + notification.getEventId());
			if (handledIds.contains(notification.getEventId())) {
				Logger.debug(STRINGS[5], STRINGS[3] + notification.getEventId());
				continue;

			} else {
				handledIds.add(notification.getEventId());
				ConversationEventBus.getInstance().onEventNotify(notification, typeId);
			}
		}
	}

	/**
	 * Returns null when content is null or flag is anything other than 100. ByteBuffer.wrap does
	 * not copy, so the packet reads the caller's array directly: flag 100 with a 20-byte array
	 * gives a JMPacket over those same 20 bytes.
	 */
	private static JMPacket parsePacket(int flag,
			long requestId, byte[] content) {
		JMPacket outPacket = null;
		if (content == null) {
			Logger.warnDetail(STRINGS[5], STRINGS[26]);
			return outPacket;
		}

		switch (flag) {
		case 100:
			outPacket = new JMPacket(requestId, ByteBuffer.wrap(content));
			break;
		default:
			Logger.debugDetail(STRINGS[19], STRINGS[25]);
			break;
		}
		if (outPacket == null) {
			Logger.warnDetail(STRINGS[5], STRINGS[27]);
		} else {
			Logger.debug(STRINGS[5], STRINGS[28] + outPacket.toString());
		}

		return outPacket;

	}

}
