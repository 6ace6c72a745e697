/*
 * Builds a messages screen with a send button, two tabs and, below them, either a paged list of
 * the user's messages (static messages) or a list of system messages. Each row is a Form2 whose
 * links pick an action. update walks focus from the button to the tabs to the visible list, and
 * onEvent maps the chosen row and link to navigation, paging, a delete prompt or a tab swap. Page
 * loads are started through worker objects behind a loading indicator. Read state is mirrored in a
 * local record index keyed by message id.
 */
package app.ui;

import eb.MidletHelper;

import java.util.Hashtable;
import java.util.Vector;

public final class MessageScreen extends BaseScreen {
	/**
	 * Paging for system messages is kept per screen; pageIndex is the page to request and is reset
	 * to the reported currentPage after each load.
	 */
	private int pageIndex = 1;
	private int pageSize = 10;
	private int totalPages;
	private int currentPage;

	/**
	 * Paging for the user's messages is static, so it outlives a screen instance; loadPage starts
	 * at 1 and is moved by the prev/next links.
	 */
	private static int loadPage = 1;
	private static int loadPageSize = 10;
	private static int loadTotalPages;
	private static int loadCurrentPage;

	public static Vector messages; // list of MessageItem
	public static Vector systemMessages; // list of MessageItem
	/**
	 * Maps a message id to the row id of its local record, as deleteReadRecord reads it; it is
	 * reloaded after every write or delete made here.
	 */
	private static Hashtable messageIndex;

	/**
	 * When false, the system tab lists systemMessages plus a load-more row; when true, it lists
	 * the paged allSystemMessages.
	 */
	private boolean showAll = false;
	private ListContainer tabs;
	public ListContainer sentList;
	public ListContainer receivedList;
	private Button sendButton;
	/**
	 * Set by onEvent before opening, replying or prompting a delete, and read later by
	 * deleteSelected; onEvent resets it to null on every event.
	 */
	public static MessageItem selectedMessage = null;

	/**
	 * Running y coordinate for stacking the widgets. With contentY 30 the button sits at 32, the
	 * tabs at 55 and the list starts at 80.
	 */
	private int listTop;
	public static Vector allSystemMessages;

	public MessageScreen() {
		titleStyle = 2;
		title = "消息";

		// loadMessages must run first, because buildSentList reads the static messages vector it
		// fills.
		loadMessages();

		super.font = Theme.smallFont;

		listTop = contentY;

		listTop += 2;

		sendButton = new Button("发消息", Theme.titleFont, Theme.titleFont.stringWidth("发消息"));
		sendButton.style = 1;
		sendButton.x = super.contentX + (super.contentWidth - sendButton.width) / 2;
		sendButton.y = listTop;
		sendButton.height = 21;
		sendButton.focused = false;
		addComponent(sendButton);
		listTop += sendButton.height;

		listTop += 2;
		tabs = createTabs("我的消息",
				"系统消息", super.contentX, listTop, super.contentWidth,
				25, 6);
		listTop += 25;

		// Only the sent list is added at start; the tab handler in onEvent swaps lists in the
		// components vector.
		buildSentList();
		addComponent(sentList);
		sentList.focused = false;
	}

	/**
	 * Rebuilds sentList from messages, one row per message in order, so a row's selectedIndex is
	 * also that message's index in messages as used by onEvent.
	 */
	public final void buildSentList() {
		sentList = new MenuList();
		sentList.setWidth(super.contentWidth);
		sentList.showScrollBar = true;
		sentList.focused = false;
		sentList.listener = this;

		// data
		int n = messages.size();
		for (int i = 0; i < n; i++) {
			MessageItem msg = (MessageItem) messages
					.elementAt(i);

			// insert row
			TextAreaItem item = new TextAreaItem();
			item.width = sentList.innerWidth;

			Form2 form = new Form2();
			form.lineSpacing = 5;
			form.columnPadding = 2;
			form.rowPadding = 2;
			form.font = Theme.smallFont;
			form.bordered = false;
			item.layout(form);

			// Read rows (status 1) get an extra image after the sender. Both kinds register view
			// first; read rows then reply and delete, unread rows delete as links.
			if (msg.status == 1) {
				form.addText(msg.sender, 0);
				form.addComponent(new ImageItem(
						Game.messageStone));

				// issue time
				form.addLine(Utils.formatTime(msg.time), 0);
				// content
				Utils.drawWrappedText(form, msg.content, form.innerWidth, 0);
				// view link
				Component stat = form.addText("查看", 0x59A9DE);
				// The order in which links are added fixes the container selectedIndex that
				// onEvent reads: 0 view, 1 reply, 2 delete.
				form.links.addElement(form.items
						.lastElement());

				// reply link
				Component replyLink = new Component(0x59A9DE, "回复",
						form.font);
				form.addComponent(replyLink);
				// The reply link sits 10 px right of the view link.
				replyLink.x = stat.x + stat.width + 10;
				form.links.addElement(form.items
						.lastElement());

				// delete link, 10 px right of the reply link
				Component del = new Component(0x59A9DE, "删除",
						form.font);
				form.addComponent(del);
				del.x = replyLink.x + replyLink.width + 10;
				form.links.addElement(form.items
						.lastElement());
				form.focused = false;

			} else {
				form.addText(msg.sender, 0);

				// issue time
				form.addLine(Utils.formatTime(msg.time), 0);
				// content
				Utils.drawWrappedText(form, msg.content, form.innerWidth, 0);
				// view link
				Component stat = form.addText("查看", 0x59A9DE);
				// Unread rows have two links: index 0 views and index 1 deletes.
				form.links.addElement(form.items
						.lastElement());

				// delete link
				Component stdel = new Component(0x59A9DE, "删除",
						form.font);
				form.addComponent(stdel);
				stdel.x = stat.x + stat.width + 10;
				form.links.addElement(form.items
						.lastElement());
				form.focused = false;

			}

			form.select(0);
			item.layout(form);
			sentList.addItem(item);

			item.layout(form);
		}
		// An empty page gets a text panel instead of pagination; its spacing is width/40, for
		// example 6 on a 240-pixel-wide screen.
		if (messages.size() == 0) {
			// 没有记录了
			sentList.addItem(Utils.createTextPanel(sentList.innerWidth,
					(byte) (super.width / 40)));
		} else {
			// The pagination row is appended after the message rows, so it never shifts the
			// row-to-message indexes.
			Utils.buildPagination(sentList, super.width, loadTotalPages,
					loadCurrentPage);
		}

		// The list height is contentHeight + 25 - listTop, for example 320 + 25 - 80 = 265 pixels.
		sentList.setBounds(super.contentX, listTop,
				super.contentWidth, super.contentHeight + 25
						- listTop);
		sentList.focused = false;
	}

	/**
	 * Builds the system list from allSystemMessages or systemMessages according to showAll, one
	 * plain row per message, so the same row index picks the message in onEvent.
	 */
	private void buildReceivedList() {
		receivedList = new MenuList();
		receivedList.setWidth(super.contentWidth);
		receivedList.showScrollBar = true;
		receivedList.focused = false;
		receivedList.listener = this;

		// data
		Vector showMsgs = showAll ? allSystemMessages : systemMessages;
		int n = showMsgs.size();

		for (int i = 0; i < n; i++) {
			MessageItem msg = (MessageItem) showMsgs
					.elementAt(i);

			// insert row
			TextAreaItem item = new TextAreaItem();
			item.width = receivedList.innerWidth;

			Form2 form = new Form2();
			form.lineSpacing = 5;
			form.columnPadding = 2;
			form.rowPadding = 2;
			form.font = Theme.smallFont;
			form.bordered = false;
			item.layout(form);

			// title
			form.addText("系统", 0);
			form.addLine(msg.time, 0);
			// content
			Utils.drawWrappedText(form, msg.content, form.innerWidth, 0);

			form.focused = false;

			form.select(0);

			item.layout(form);
			receivedList.addItem(item);
			item.layout(form);
		}
		// showAll mode ends with pagination or an empty panel; the other mode instead ends with a
		// load-more row of type 1, which onEvent treats as a link row.
		if (showAll) {
			if (allSystemMessages.size() == 0) {
				receivedList.addItem(Utils.createTextPanel(receivedList.innerWidth,
						(byte) (super.width / 40)));
			} else {
				Utils.buildPagination(receivedList, super.width,
						totalPages, currentPage);
			}
		} else {
			if (systemMessages.size() == 0) {
				receivedList
						.addItem(Utils
								.createTextPanelWithText(
										receivedList.innerWidth,
										(byte) (super.width / 40),
										"没有最新的系统消息，请点击查看更多"));
			}

			TextAreaItem load = new TextAreaItem();
			load.type = 1;
			load.width = receivedList.innerWidth;

			Form2 form = new Form2();
			form.lineSpacing = (byte) (super.width / 40);
			form.columnPadding = 2;
			form.rowPadding = 2;
			form.font = Theme.smallFont;
			form.bordered = false;
			load.layout(form);

			// The blank text is not registered as a link, so the load-more link is the only entry
			// in links and sits at index 0.
			form.addText("");
			form.addText("查看更多", 0x59A9DE);
			form.links.addElement(form.items
					.lastElement());

			load.layout(form);
			receivedList.addItem(load);
			load.layout(form);
		}
		receivedList.setBounds(super.contentX, listTop,
				super.contentWidth, super.contentHeight + 25
						- listTop);
		receivedList.focused = false;

	}

	/**
	 * Fetches the current page of the user's messages, takes the reported page counters, and syncs
	 * read state with the local records in both directions.
	 */
	private static void loadMessages() {
		messages = Game.requestMessages(loadPage,
				loadPageSize);
		loadTotalPages = Game.totalPages;
		loadCurrentPage = Game.currentPage;
		// loadPage follows the reported currentPage, so the next prev/next step starts from the
		// page actually returned.
		loadPage = loadCurrentPage;
		// 遍历所有发送消息，有与数据库一样的，设置为已读
		Vector sentMsgs = messages;
		System.out.println("......handleMsgs..........1");
		messageIndex = Utils.loadRecords();
		System.out.println("......handleMsgs..........2:"
				+ messageIndex.size());
		int n = sentMsgs.size();
		for (int i = 0; i < n; i++) {
			MessageItem item = (MessageItem) sentMsgs.elementAt(i);
			// A message returned as read has its id saved locally; an unread one is shown as read
			// when its id is already in the index.
			if (item.status == 1) {
				System.out.println("write...1:" + item.id);
				Utils.saveRecord(item.id);
				System.out.println("write...2");
			} else {
				// 如果databaseId字段存在,且包含在已经读里面
				if (messageIndex.containsKey(item.id)) {
					item.status = 1;
				}
			}
		}

		// Reloaded so ids written by Utils.saveRecord above are present for deleteReadRecord lookups.
		messageIndex = Utils.loadRecords();
	}

	/**
	 * Focus order is button, tabs, then the list for the selected tab. Only the focused widget
	 * gets update, and key codes 1, 6, 2 and 5 are up, down, left and right as marked.
	 */
	public final void update() {
		super.update();

		if (sendButton.focused) {
			if (MidletHelper.pressedKey == 6) { // down
				sendButton.focused = false;
				tabs.focused = true;
			} else {
				sendButton.update();
			}
		} else if (tabs.focused) {
			if (MidletHelper.pressedKey == 1) { // up
				tabs.focused = false;
				sendButton.focused = true;
			} else if (MidletHelper.pressedKey == 6) { // down
				if (tabs.selectedIndex == 0) {
					tabs.focused = false;
					sentList.focused = true;
					sentList.selectFirst();
				} else if (tabs.selectedIndex == 1) {
					tabs.focused = false;
					receivedList.focused = true;
					receivedList.selectFirst();
				}
			} else if (MidletHelper.pressedKey == 2
					|| MidletHelper.pressedKey == 5) { // left or right
				tabs.update();
			}
		} else if (sentList != null && sentList.focused) {
			// Up on the first row, or an empty list, returns focus to the tabs and clears both the
			// row's inner focus and the list selection.
			if ((sentList.selectedIndex == 0
					&& MidletHelper.pressedKey == 1) || sentList.items.size() == 0) {
				tabs.focused = true;
				sentList.focused = false;
				((TextAreaItem) sentList.getFocused()).container.focused = false;
				sentList.selectedIndex = -1;
				sentList.applySelection();
			} else {
				sentList.update();
			}
		} else if (receivedList != null && receivedList.focused) {
			if ((receivedList.selectedIndex == 0
					&& MidletHelper.pressedKey == 1) || receivedList.items.size() == 0) {
				tabs.focused = true;
				receivedList.focused = false;
				((TextAreaItem) receivedList.getFocused()).container.focused = false;
				receivedList.selectedIndex = -1;
				receivedList.applySelection();
			} else {
				receivedList.update();
			}
		}
	}

	/**
	 * Dispatches by the widget that raised the event; selectedMessage is cleared first so an
	 * earlier choice never carries over.
	 */
	public final void onEvent(Object target, int event) {
		super.onEvent(target, event);

		selectedMessage = null;
		if (target == sentList) {
			Component fc = sentList.getFocused();
			switch (fc.type) {
			case 0: {
				// The row index maps straight into messages, and the container's link index then
				// picks the action according to the message's read status.
				TextAreaItem item = (TextAreaItem) sentList.getFocused();
				selectedMessage = (MessageItem) messages
						.elementAt(sentList.selectedIndex);

				if (selectedMessage.status == 1) {// 已读
					// Opening or replying to a read message deletes its local record and sets its
					// status to 0 before switching the canvas state.
					if (item.container.selectedIndex == 0) {
						deleteReadRecord(selectedMessage.id);
						selectedMessage.status = 0;
						MessageReadScreen.message = selectedMessage;
						MessageReadScreen.source = 0;
						Game.canvas.state = 16;
					} else if (item.container.selectedIndex == 1) {
						deleteReadRecord(selectedMessage.id);
						selectedMessage.status = 0;
						MessageReadScreen.message = selectedMessage;
						SentMessageScreen.state = 17;
						SentMessageScreen.backState = 6;
						Game.canvas.state = 17;
					} else {
						confirmDelete();
					}
				} else { // 未读
					if (item.container.selectedIndex == 0) {
						MessageReadScreen.message = selectedMessage;
						MessageReadScreen.source = 0;
						Game.canvas.state = 16;
					} else if (item.container.selectedIndex == 1) {
						confirmDelete();
					}
				}

				break;
			}
			// Type 1 rows are pagination. Any link other than the previous-page one is treated as
			// next page; for example, on page 3, previous sets loadPage to 2 before reloading.
			case 1: {
				TextAreaItem fi = (TextAreaItem) fc;
				Component link = (Component) fi.container.links
						.elementAt(fi.container.selectedIndex);

				if (link.text.equals("上一页")) {
					System.out.println("...prePage");

					loadPage--;

					reloadMessagePage();

					return;
				}

				System.out.println("...nextPage");

				loadPage++;

				reloadMessagePage();
				break;
			}
			}
		} else if (target == receivedList) {
			Component fc = receivedList.getFocused();
			switch (fc.type) {
			// System rows only open the message, taken from the same vector that built the rows.
			case 0:
				if (fc instanceof TextAreaItem) {
					receivedList.getFocused();
					if (showAll) {
						selectedMessage = (MessageItem) allSystemMessages
								.elementAt(receivedList.selectedIndex);
					} else {
						selectedMessage = (MessageItem) systemMessages
								.elementAt(receivedList.selectedIndex);
					}
					MessageReadScreen.message = selectedMessage;
					MessageReadScreen.source = 1;

					Game.canvas.state = 16;
				}
				break;
			// Links are matched by their text. The load-more link switches showAll on before
			// loading, so the load fills allSystemMessages.
			case 1: {
				TextAreaItem fi = (TextAreaItem) fc;
				Component link = (Component) fi.container.links
						.elementAt(fi.container.selectedIndex);

				if (link.text.equals("上一页")) {
					System.out.println("...prePage");

					pageIndex--;

					loadSystemPage();

					return;
				}

				if (link.text.equals("下一页")) {
					System.out.println("...nextPage");

					pageIndex++;

					loadSystemPage();

					return;
				}

				if (link.text.equals("查看更多")) {
					showAll = true;

					loadSystemPage();

					return;
				}

				break;
			}
			}
		} else if (target == tabs) {
			// Switching tabs removes both lists and rebuilds the chosen one, so the sent list
			// always reflects the current messages vector.
			if (tabs.selectedIndex == 0) {
				components
						.removeElement(sentList);
				components
						.removeElement(receivedList);
				buildSentList();

				components.addElement(sentList);
				sentList.focused = false;
				if (receivedList != null) {
					receivedList.focused = false;
				}
			} else if (tabs.selectedIndex == 1) {
				// The first visit to the system tab only starts a load and returns without
				// rebuilding either list.
				if (systemMessages == null) {
					loadSystemPage();

					return;
				}

				components
						.removeElement(sentList);
				components
						.removeElement(receivedList);
				buildReceivedList();

				components
						.addElement(receivedList);
				receivedList.focused = false;
				sentList.focused = false;
			}
		} else if (target == sendButton) {
			System.out.println("sendMsgBtn perss");
			Game.canvas.state = 5;
		}

	}

	/**
	 * Both loaders show the loading indicator and then start a worker built with this screen, so
	 * the fetch is not done inside this call.
	 */
	private void reloadMessagePage() {
		Game.showLoading();
		MessagePageThread nt = new MessagePageThread(this);
		nt.start();
	}

	private void loadSystemPage() {
		Game.showLoading();
		InputState pt = new InputState(this);
		pt.start();
	}

	/**
	 * Requires the id to be present in messageIndex; the index is reloaded so later lookups see
	 * the delete.
	 */
	private static void deleteReadRecord(String databaseId) {
		int rowId = ((Integer) messageIndex.get(databaseId)).intValue();
		Utils.deleteRecord(rowId);
		messageIndex = Utils.loadRecords();
	}

	// 删除提示
	private void confirmDelete() {
		// The popup goes into overlay slot 1 with this screen passed to it; the deletion itself is
		// done by deleteSelected, not here.
		ConfirmPopup st = new ConfirmPopup(this);
		st.setText("确认删除?");
		Game.overlays[1] = st;
	}

	/**
	 * Removes only the first message whose id matches, and does nothing before messages has been
	 * loaded.
	 */
	public static void removeMessage(MessageItem m) {
		if (messages == null) {
			return;
		}

		int n = messages.size();
		for (int i = 0; i < n; i++) {
			MessageItem item = (MessageItem) messages.elementAt(i);
			if (m.id.equals(item.id)) {
				messages.removeElementAt(i);
				break;
			}
		}
	}

	public final void onShow() {
		super.onShow();
	}

	public final void onHide() {
		super.onHide();
	}

	public final void onBack() {
		Game.canvas.state = 0;
	}

	static void reloadMessages() {
		loadMessages();
	}

	static boolean isShowingAll(MessageScreen screen) {
		return screen.showAll;
	}

	// Loads one page of system messages into the list selected by showAll.
	static void loadSystemMessages(MessageScreen screen) {
		if (screen.showAll) {
			allSystemMessages = Game.requestSystemMessages(screen.pageIndex,
					screen.pageSize, screen.showAll);
		} else {
			systemMessages = Game.requestSystemMessages(screen.pageIndex,
					screen.pageSize, screen.showAll);
		}
		screen.totalPages = Game.totalPages;
		screen.currentPage = Game.currentPage;
		// pageIndex snaps to the reported currentPage, as loadPage does for the user's messages.
		screen.pageIndex = screen.currentPage;
	}

	static void rebuildReceivedList(MessageScreen screen) {
		screen.buildReceivedList();
	}

	// Deletes the selected message on the server and drops it from the sent list.
	static void deleteSelected(MessageScreen screen) {
		// The local message and record are removed only when the server delete succeeds; read
		// messages also lose their local record.
		if (selectedMessage.status == 1) {
			if (Game.requestDelete(selectedMessage.id)) {
				deleteReadRecord(selectedMessage.id);
				messages.removeElement(selectedMessage);
				screen.sentList.relayout();
			}
		} else if (Game.requestDelete(selectedMessage.id)) {
			messages.removeElement(selectedMessage);
			screen.sentList.relayout();
		}
		// An emptied page triggers a reload at the same loadPage rather than leaving an empty
		// list.
		if (messages.size() == 0) {
			screen.reloadMessagePage();
		}
	}
}
