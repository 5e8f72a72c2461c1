/*
 * Builds the class chat panel: a message list, an input row for text, emoji and images, and, for
 * teachers or assistants, a checkbox that bans chat for everyone. ChatPresenter owns the messages
 * and room state. The inner adapter reads rows from it by position, and the presenter calls the
 * notify methods back, which switch to the UI thread when needed before updating the list. User
 * input goes the other way, from the send button, the keyboard send action and the emoji picker
 * into the presenter. Long-pressing a row opens a copy and recall/delete popup, and tapping an
 * image hands every chat image URL to the host's callback.
 */
package com.baijiayun.groupclassui.chat;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baijiahulian.common.cropperv2.BJCommonImageCropHelper;
import com.baijiahulian.common.cropperv2.ThemeConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.baijiayun.groupclassui.R;
import com.baijiayun.groupclassui.chat.emoji.EmojiFragment;
import com.baijiayun.groupclassui.chat.preview.IChatMessageCallback;
import com.baijiayun.groupclassui.chat.utils.CenterImageSpan;
import com.baijiayun.groupclassui.chat.utils.URLImageParser;
import com.baijiayun.groupclassui.model.UploadingImageModel;
import com.baijiayun.groupclassui.util.ChatImageUtil;
import com.baijiayun.groupclassui.util.DisplayUtils;
import com.baijiayun.groupclassui.util.LinearLayoutWrapManager;
import com.baijiayun.groupclassui.util.Utils;
import com.baijiayun.groupclassui.widget.ChatMessageView;
import com.baijiayun.groupclassui.window.BaseWindow;
import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.models.LPExpressionModel;
import com.baijiayun.livecore.models.LPMessageTranslateModel;
import com.baijiayun.livecore.models.imodels.IMessageModel;
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil;
import com.baijiayun.livecore.utils.CommonUtils;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ChatWindow extends BaseWindow implements IChatContract.View {

    /**
     * Message ids that mark synthetic "user joined" and "user left" rows; getItemViewType checks
     * them before the message type and renders those rows with view type 6.
     */
    public final static String MESSAGE_USER_IN = "fake_message_user_in";
    public final static String MESSAGE_USER_OUT = "fake_message_user_out";

    /**
     * Modes of the send button: in image mode it opens the album picker, and in text mode it sends
     * the typed text.
     */
    final static int INPUT_TYPE_IMAGE = 0;
    final static int INPUT_TYPE_TEXT = 1;

    /**
     * Keyed by each expression's box name, so sendTextMessage can tell when the whole input is
     * exactly one picked expression.
     */
    private Map<String, LPExpressionModel> emojiMap;
    private TextView chatUserCountTv;
    private RecyclerView chatRv;
    private EditText msgSendEt;
    private ImageView emojiSendIv;
    private CheckBox forbiddenCheckBox;
    Context context;
    ImageView msgSendIv;
    private ImageView closeIv;
    private FrameLayout emojiContainer;
    /**
     * Pixel size of emoji images in the list, set in initView to 32 dp scaled by screen density.
     */
    private int emojiSize;
    private boolean isShowEmoji;
    /**
     * When true, binding clears the bubble background of text, image and emoji rows. Nothing shown
     * here sets it to true.
     */
    private boolean isHideBubbleBg = false;

    ChatPresenter chatPresenter;
    TextView newMessageTv;
    EmojiFragment emojiFragment;
    private ChatMessageAdapter messageAdapter;
    private IChatMessageCallback callback;

    /**
     * The body uses chatPresenter and the views right away, so they must already exist when
     * super(context) returns. They are assigned only in initView, which onCreateView calls.
     */
    public ChatWindow(Context context) {
        super(context);
        // The hosting context must implement IChatMessageCallback, or this cast throws. The
        // callback later opens tapped images.
        callback = (IChatMessageCallback) context;
        // Applies the presenter's current ban state to the input row as soon as the window is
        // built.
        notifyForbidStatus(chatPresenter.getForbidAllChatStatus());
        initEmoji();
    }

    /**
     * Starts in image mode, so the send button opens the album picker unless something switches it
     * to text mode.
     */
    int inputType = INPUT_TYPE_IMAGE;

    @Override
    protected View onCreateView(Context context) {
        // Kept in a field so listeners and binding can reach it. onDestroy sets it to null, and
        // binding then stops early.
        this.context = context;
        View root = LayoutInflater.from(context).inflate(R.layout.bjy_group_dialog_chat_layout, null);
        initView(context, root);
        FrameLayout.LayoutParams rootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        // Pads the panel's bottom by the navigation bar height so the input row is not hidden
        // under it. This assumes the context is an AppCompatActivity.
        rootParams.bottomMargin = DisplayUtils.getNavigationBarHeight((AppCompatActivity) context);
        root.setLayoutParams(rootParams);
        return root;
    }

    /**
     * Puts plain text on the system clipboard. Any exception, such as a missing clipboard service,
     * is swallowed and reported as false.
     */
    private boolean copy(String text) {
        try {
            ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("Label", text));
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        chatPresenter.destroy();
        callback = null;
        context = null;
    }

    /**
     * Maps every room expression by its box name. If two expressions share a box name, the later
     * one wins.
     */
    private void initEmoji() {
        emojiMap = new HashMap<>();
        for (LPExpressionModel expressionModel : iRouter.getLiveRoom().getExpressions()) {
            emojiMap.put(expressionModel.getBoxName(), expressionModel);
        }
    }

    private void initListener() {
        forbiddenCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Only a change made by the user's press reaches the presenter. The setChecked calls
            // in initView and notifyForbidStatus change the box without a press, so they do not
            // send another ban request.
            if (!forbiddenCheckBox.isPressed()) {
                return;
            }
            chatPresenter.forbidChat(isChecked);
        });

        // The keyboard's send action always clears the field and hides the keyboard. Unlike the
        // send button, it does not skip input that is only whitespace.
        msgSendEt.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendTextMessage();
                msgSendEt.getText().clear();
                Utils.hideSoftInput(msgSendEt, context);
                return true;
            }
            return false;
        });
        msgSendEt.setOnClickListener(v -> {
            // Tapping the field shows the keyboard if the input method is not active and always
            // closes the emoji panel, so the two never stay open together.
            InputMethodManager inputMethodManager =
                    (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputMethodManager != null) {
                if (!inputMethodManager.isActive()) {
                    // 软键盘没有弹出，显示软键盘
                    inputMethodManager.showSoftInput(msgSendEt, InputMethodManager.SHOW_IMPLICIT);
                }
            }
            removeEmojiFragment();
        });
        msgSendEt.addTextChangedListener(new InputTextWatcher(this));
        // Caps the input at 140 chars. See MaxLengthInputFilter for how longer pastes are cut.
        msgSendEt.setFilters(new InputFilter[]{new MaxLengthInputFilter(140)});
        msgSendIv.setOnClickListener(v -> {
            // In text mode, a blank or whitespace-only entry is discarded without sending, but the
            // field is still cleared.
            if (inputType == INPUT_TYPE_TEXT) {
                if (!TextUtils.isEmpty(msgSendEt.getText().toString().trim())) {
                    sendTextMessage();
                }
                msgSendEt.getText().clear();
            } else {
                if (context == null) return;
                // In image mode, opens a single-image album picker themed with the live_blue
                // color. The picked file comes back through CropResultCallback.
                ThemeConfig.Builder  themeConfig = new ThemeConfig.Builder();
                final int themeColorInt = ContextCompat.getColor(context, R.color.live_blue);
                themeConfig.setMainElementsColor(themeColorInt);
                BJCommonImageCropHelper.openImageSingleAblum(context, BJCommonImageCropHelper.PhotoCropType.Free , themeConfig.build() ,
                        new CropResultCallback(ChatWindow.this));
            }
            removeEmojiFragment();
            Utils.hideSoftInput(msgSendEt, context);
        });
        emojiSendIv.setOnClickListener(v -> {
            Utils.hideSoftInput(msgSendEt, context);
            // Toggles the emoji panel. Hiding runs right away, and showing is delayed 100 ms after
            // the keyboard is hidden.
            isShowEmoji = !isShowEmoji;
            if (!isShowEmoji) {
                removeEmojiFragment();
            } else {
                emojiContainer.postDelayed(() -> {
                    emojiContainer.setVisibility(View.VISIBLE);
                    emojiSendIv.setSelected(true);
                    // A new EmojiFragment is created and added to the container on every show.
                    // removeEmojiFragment removes the current one.
                    emojiFragment = EmojiFragment.newInstance();
                    emojiFragment.setRouter(iRouter);
                    emojiFragment.setCallBack(expressionModel -> {
                        // Appends the picked expression's box name and moves the cursor to the
                        // end. A lone pick sent later matches emojiMap and goes out as an emoji
                        // message.
                        msgSendEt.setText(msgSendEt.getEditableText().append(expressionModel.getBoxName()));
                        msgSendEt.setSelection(msgSendEt.getText().length());
                    });
                    FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                    transaction.add(R.id.dialog_message_send_emoji, emojiFragment);
                    transaction.commitAllowingStateLoss();
                }, 100);
            }
        });
        closeIv.setOnClickListener(v -> chatPresenter.closeChatWindow());
        // Scrolls to the adapter count, the end of the list, when the user taps the "new message"
        // hint.
        newMessageTv.setOnClickListener(v -> chatRv.smoothScrollToPosition(messageAdapter.getItemCount()));
        chatRv.addOnScrollListener(new RecyclerScrollListener(this));
    }

    private void initView(Context context, View root) {
        emojiSize = (int) (32 * DisplayUtils.getScreenDensity(context));

        chatUserCountTv = root.findViewById(R.id.chat_user_count_tv);
        chatRv = root.findViewById(R.id.chat_rv);
        forbiddenCheckBox = root.findViewById(R.id.chat_forbidden_cb);
        msgSendEt = root.findViewById(R.id.chat_editText);
        msgSendIv = root.findViewById(R.id.text_send_iv);
        emojiSendIv = root.findViewById(R.id.dialog_message_emoji);
        emojiContainer = root.findViewById(R.id.dialog_message_send_emoji);
        newMessageTv = root.findViewById(R.id.new_message_tips_tv);

        messageAdapter = new ChatMessageAdapter();
        // Types 0 and 1 are text rows. A pool size of zero means their holders are never reused
        // from the pool, so new text rows are always inflated fresh.
        chatRv.getRecycledViewPool().setMaxRecycledViews(0, 0);
        chatRv.getRecycledViewPool().setMaxRecycledViews(1, 0);
        chatRv.setLayoutManager(new LinearLayoutWrapManager(context));
        chatRv.setAdapter(messageAdapter);

        // The presenter is created and subscribed before anything reads the online user count or
        // the ban state below.
        chatPresenter = new ChatPresenter(this);
        chatPresenter.setRouter(iRouter);
        chatPresenter.subscribe();

        chatUserCountTv.setText(context.getString(R.string.chat_user_count, chatPresenter.getOnlineUserCount()));
        chatRv.smoothScrollToPosition(messageAdapter.getItemCount());

        closeIv = root.findViewById(R.id.chat_close_iv);
        // Only teachers and assistants see the ban checkbox. For them it starts from the
        // presenter's current ban state.
        if (!iRouter.getLiveRoom().isTeacherOrAssistant()) {
            forbiddenCheckBox.setVisibility(View.GONE);
        } else {
            forbiddenCheckBox.setChecked(chatPresenter.getForbidAllChatStatus());
        }

        initListener();
    }

    /**
     * Reports whether the list was showing its last row before a new insert. It is true when no
     * child views exist yet, or when the list is idle and the last visible position is total minus
     * two.
     */
    private boolean isChatRVAtBottom() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager) chatRv.getLayoutManager();
        int lastVisibleItemPosition = linearLayoutManager.findLastVisibleItemPosition();
        int visibleItemCount = linearLayoutManager.getChildCount();
        int totalItemCount = linearLayoutManager.getItemCount();
        int state = chatRv.getScrollState();

        if (visibleItemCount != 0) {
            // Total minus two works because this runs right after notifyItemInserted. Example: 10
            // rows with index 9 visible, then one insert makes 11, and 9 equals 11 minus 2, so the
            // list follows the new row.
            if ((visibleItemCount > 0) && (lastVisibleItemPosition == totalItemCount - 2 && state == RecyclerView.SCROLL_STATE_IDLE)) {
                return true;
            }
        } else {
            return true;
        }

        return false;
    }

    /**
     * Auto-scrolls when the reader was at the bottom or the message is the user's own. Otherwise
     * it shows the "new message" hint, which a later auto-scroll hides again.
     */
    private void onMessageArrived(int position, boolean isSelf) {
        messageAdapter.notifyItemInserted(position);
        if (isChatRVAtBottom() || isSelf) {
            newMessageTv.setVisibility(View.GONE);
            chatRv.smoothScrollToPosition(messageAdapter.getItemCount());
        } else {
            newMessageTv.setVisibility(View.VISIBLE);
        }
    }

    private void onTranslateMessageArrived(int position) {
        messageAdapter.notifyItemChanged(position);
    }

    @Override
    public void notifyMessageDataSetChange() {
        // Adapter updates must run on the main thread. Off it, the work is posted to the activity,
        // and it is skipped if the context is not an AppCompatActivity.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (context instanceof AppCompatActivity) {
                ((AppCompatActivity) context).runOnUiThread(() -> {
                    messageAdapter.notifyDataSetChanged();
                    chatRv.smoothScrollToPosition(messageAdapter.getItemCount());
                });
            }
        } else {
            messageAdapter.notifyDataSetChanged();
            chatRv.smoothScrollToPosition(messageAdapter.getItemCount());
        }
    }

    @Override
    public void notifyMessageItemInsert(int position, boolean isSelf) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (context instanceof AppCompatActivity) {
                ((AppCompatActivity) context).runOnUiThread(() -> onMessageArrived(position, isSelf));
            }
        } else {
            onMessageArrived(position, isSelf);
        }
    }

    @Override
    public void notifyMessageItemRemove(int position) {
        // Unlike the other notify methods, this one has no thread check, so callers must already
        // be on the main thread.
        messageAdapter.notifyItemRemoved(position);
    }

    private void removeEmojiFragment() {
        // Does nothing if no emoji fragment was ever created. It hides the container, clears the
        // emoji button's selected state and removes the fragment, allowing the commit after state
        // save.
        if (emojiFragment != null) {
            emojiContainer.setVisibility(View.GONE);
            emojiSendIv.setSelected(false);
            FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
            transaction.remove(emojiFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void notifyOnlineUserCountChange() {
        // Refreshes the user count label from the presenter. The count is read each time, not
        // passed in.
        chatUserCountTv.setText(context.getString(R.string.chat_user_count, chatPresenter.getOnlineUserCount()));
    }

    @Override
    public void notifyTranslateMessage(LPMessageTranslateModel lpMessageTranslateModel) {
        // The presenter stores the translation and returns the message's index. This runs on the
        // calling thread, and only the row refresh moves to the UI thread.
        int messageIndex = chatPresenter.translateMessage(lpMessageTranslateModel);
        if (Looper.myLooper() != Looper.getMainLooper()) {
            if (context instanceof AppCompatActivity) {
                ((AppCompatActivity) context).runOnUiThread(() -> onTranslateMessageArrived(messageIndex));
            }
        } else {
            onTranslateMessageArrived(messageIndex);
        }
    }

    @Override
    public void notifyForbidStatus(boolean isForbidAll) {
        // Teachers and assistants can always type. Anyone else gets a non-editable field, a
        // "banned" hint and disabled emoji and send buttons while the ban is on.
        if (!iRouter.getLiveRoom().isTeacherOrAssistant()) {
            msgSendEt.setInputType(isForbidAll ? InputType.TYPE_NULL : InputType.TYPE_CLASS_TEXT);
            msgSendEt.setHint(isForbidAll ? context.getString(R.string.already_forbid_chat) : context.getString(R.string.chat_enter_editText_hint));
            emojiSendIv.setClickable(!isForbidAll);
            msgSendIv.setClickable(!isForbidAll);
        }
        // The checkbox label and state come from the presenter's stored ban status, not from the
        // isForbidAll argument.
        forbiddenCheckBox.setText(chatPresenter.getForbidAllChatStatus() ? context.getString(R.string.already_forbid_chat) : context.getString(R.string.chat_forbidden));
        forbiddenCheckBox.setChecked(chatPresenter.getForbidAllChatStatus());
    }

    private void sendTextMessage() {
        // If the trimmed input is exactly one box name from emojiMap, it is sent as an emoji
        // message wrapped as "[key]". Otherwise the raw, untrimmed text is sent.
        LPExpressionModel imgEmojiModel = emojiMap.get(msgSendEt.getText().toString().trim());
        if (imgEmojiModel != null) {
            chatPresenter.sendEmojiMessage("[" + imgEmojiModel.getKey() + "]");
        } else {
            chatPresenter.sendTextMessage(msgSendEt.getText().toString());
        }
    }

    /**
     * Builds a popup menu 64 dp wide with a transparent window background; its rounded white look
     * comes from the list's own background drawable.
     */
    private void showMenu(int x, int y, View anchor, IMessageModel message, boolean isTextMsg) {
        PopupWindow menu = new PopupWindow(context);
        menu.setFocusable(true);
        menu.setWidth(DisplayUtils.dip2px(context, 64f));
        menu.setBackgroundDrawable(new ColorDrawable(0));
        List<String> items = new ArrayList<>();
        // Recall status 1 adds the recall item and 2 adds the delete item. Any other status leaves
        // only the copy item.
        int reCallStatus = chatPresenter.getRecallStatus(message);
        if (reCallStatus == 1)
            items.add("撤回");
        if (reCallStatus == 2)
            items.add("删除");
        items.add("复制");
        menu.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        String[] itemArray = new String[items.size()];
        ArrayAdapter adapter = new ArrayAdapter(context, R.layout.bjy_group_menu_chat_message, items.toArray(itemArray));
        ListView listView = new ListView(context);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(0xffffffff);
        drawable.setCornerRadius(DisplayUtils.dip2px(context, 4));
        listView.setBackground(drawable);
        listView.setAdapter(adapter);
        listView.setDividerHeight(0);
        listView.setPadding(0, DisplayUtils.dip2px(context, 2), 0, DisplayUtils.dip2px(context, 2));
        listView.setOnItemClickListener((parent, view, position, id) -> {
                    // Both the recall and delete items call reCallMessage. Only the copy item is
                    // handled here.
                    if ("复制".equals(items.get(position))) {
                        if (isTextMsg) {
                            // If a text message's whole content is an expression name, the mapped
                            // value is copied instead. Otherwise the content is copied as is.
                            String content = (String) chatPresenter.getExpressionNames().get(message.getContent());
                            copy(TextUtils.isEmpty(content) ? message.getContent() : content);
                        } else {
                            // Image messages are copied as their URL wrapped in "[img:" and "]".
                            StringBuilder builder = new StringBuilder();
                            builder.append("[img:");
                            builder.append(message.getUrl());
                            builder.append("]");
                            copy(builder.toString());
                        }
                    } else {
                        chatPresenter.reCallMessage(message);
                    }
                    menu.dismiss();
                }
        );
        menu.setContentView(listView);
        // The menu is centered horizontally on the touch point and opens above it.
        listView.measure(View.MeasureSpec.makeMeasureSpec(menu.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(Utils.getScreenHeight(context), View.MeasureSpec.AT_MOST));
        menu.showAtLocation(anchor, Gravity.NO_GRAVITY, x - menu.getWidth() / 2, y - listView.getMeasuredHeight());
    }

    public void setOnChatFilterListener(OnChatFilterListener filter) {
        chatPresenter.setOnChatFilterListener(filter);
    }

    /**
     * Enforces a maximum length on edits. It never lets a cut fall between the two halves of a
     * surrogate pair.
     */
    class MaxLengthInputFilter implements InputFilter {
        //最大允许输入字符串长度
        private final int maxLength;

        public MaxLengthInputFilter(int maxLength) {
            this.maxLength = maxLength;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // keep is the number of new chars that still fit. Example: max 140, 138 chars already
            // present and nothing being replaced gives 140 minus 138, so keep is 2.
            int keep = maxLength - (dest.length() - (dend - dstart));
            // When the field is full, the edit is dropped and a toast explains why.
            if (keep <= 0) {
                showToastMessage(context.getString(R.string.chat_input_text_beyond_tips));
                return "";
            } else if (keep >= end - start) {
                return null; //保留新字符串
            } else {
                // Example: with keep 2 and "abcd" pasted at start 0, keep becomes 2 and "ab" is
                // inserted. If source[1] were a high surrogate, keep would drop to 1 and only "a"
                // would be kept.
                keep += start;
                if (Character.isHighSurrogate(source.charAt(keep - 1))) { //对丢弃位置前一位char判定是否为Sur,若是那么就连他一起丢了
                    --keep;
                    if (keep == start) {
                        return "";
                    }
                }
                return source.subSequence(start, keep);
            }
        }
    }

    /**
     * Binds the presenter's messages to rows. View types decide the holder class, and the holder
     * class decides which branch of binding runs.
     */
    class ChatMessageAdapter extends RecyclerView.Adapter<ChatMessageAdapter.MessageViewHolder> {
        @Override
        @SuppressLint("ClickableViewAccessibility")
        public void onBindViewHolder(@NonNull MessageViewHolder holder, int position) {
            IMessageModel message = chatPresenter.getMessage(position);
            // Returns early after onDestroy, or if the presenter has no message at this position.
            if (context == null || message == null) {
                return;
            }

            // Times are shown as 24-hour hour:minute in the device's locale.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // Join and leave rows show only the content and an optional timestamp, then stop
            // before the sender and time fields, which their layout does not use.
            if (holder instanceof UserEnterExitViewHolder) {
                UserEnterExitViewHolder userHolder = ((UserEnterExitViewHolder) holder);
                userHolder.userNameTv.setText(message.getContent());
                if (message.getTimestamp() != null) {
                    userHolder.userInTimeTv.setVisibility(View.VISIBLE);
                    userHolder.userInTimeTv.setText(sdf.format(message.getTimestamp()));
                } else {
                    userHolder.userInTimeTv.setVisibility(View.GONE);
                }
                return;
            }
            // The sender's name goes through getEncodePhoneNumber before display.
            holder.userTv.setText(CommonUtils.getEncodePhoneNumber(message.getFrom().getName()));
            holder.timeTv.setText(sdf.format(message.getTime()));

            if (holder instanceof TextMessageViewHolder) {
                TextMessageViewHolder textHolder = (TextMessageViewHolder) holder;
                textHolder.messageView.setMessage(message.getContent());
                textHolder.messageView.setMessageModel(message);
                // Turns the translate control on or off from the room's partner config.
                textHolder.messageView.enableTranslation(iRouter.getLiveRoom().getPartnerConfig().isEnableChatTranslation());
                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(buildSpannableText(message.getContent(), textHolder.messageView.getTextView()));
                // The line-height span covers every char except the last, and nothing for empty content.
                spannableStringBuilder.setSpan(textHolder.messageView.getLineHeightSpan(), 0, Math.max(0, spannableStringBuilder.length() - 1), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                textHolder.messageView.getTextView().setText(spannableStringBuilder);
                textHolder.messageView.setRecallStatus(chatPresenter.getRecallStatus(message));

                // When translation is requested, expressions are removed first. The remaining text
                // is then sent with an id made of the sender's user id followed by the message
                // time in milliseconds.
                textHolder.messageView.setOnProgressListener(messageModel -> {
                    String translateContent = messageModel.getContent();
                    String languageFrom;
                    String languageTo;
                    translateContent = stripExpressions(translateContent);
                    Pattern pattern = Pattern.compile("[\\u4E00-\\u9FBF]+");
                    Matcher m = pattern.matcher(translateContent);
                    // Any CJK ideograph in the stripped text means it is translated from Chinese
                    // to English. Otherwise it goes from English to Chinese.
                    if (m.find()) {
                        languageFrom = "zh";
                        languageTo = "en";
                    } else {
                        languageFrom = "en";
                        languageTo = "zh";
                    }
                    chatPresenter.sendTranslateMessage(translateContent, String.valueOf(messageModel.getFrom().getUserId()) + messageModel.getTime().getTime(),
                            String.valueOf(iRouter.getLiveRoom().getRoomId()), iRouter.getLiveRoom().getCurrentUser().getUserId(), languageFrom, languageTo);
                });
                textHolder.messageView.setOnReCallListener(itemMessage -> {
                    chatPresenter.reCallMessage(itemMessage);
                });
                // The darker "myself as teacher" bubble gets the teacher text color, and every
                // other bubble gets the normal chat text color.
                int messageBGResource = getBubbleBackgroundRes(message);
                if (messageBGResource == R.drawable.chat_myself_teacher_bg) {
                    textHolder.messageView.setMessageColor(context.getResources().getColor(R.color.chat_teacher_text_color));
                } else {
                    textHolder.messageView.setMessageColor(context.getResources().getColor(R.color.chat_text_color));
                }
                // A background is set only when the view has none yet, so a reused view keeps the
                // bubble it was first given.
                if (isHideBubbleBg) {
                    textHolder.messageView.setBackgroundResource(0);
                } else if (textHolder.messageView.getBackground() == null) {
                    textHolder.messageView.setBackgroundResource(messageBGResource);
                }
            } else if (holder instanceof ImageViewHolder) {
                ImageViewHolder imageHolder = ((ImageViewHolder) holder);
                if (isHideBubbleBg)
                    imageHolder.imageIv.setBackgroundResource(0);
                else if (imageHolder.imageIv.getBackground() == null)
                    imageHolder.imageIv.setBackgroundResource(getBubbleBackgroundRes(message));
                if (message instanceof UploadingImageModel) {
                    // Reads only the image bounds of the local file. The size is then scaled
                    // against 100 dp by 50 dp, and Glide is asked to load at that size.
                    imageHolder.imageIv.setOnTouchListener(null); // a pooled holder may keep a remote image's listener
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(message.getUrl(), options);
                    int[] size = {options.outWidth, options.outHeight};
                    ChatImageUtil.calculateImageSize(size, DisplayUtils.dip2px(context, 100), DisplayUtils.dip2px(context, 50));
                    Glide.with(context).load(message.getUrl())
                            .apply(new RequestOptions().override(size[0], size[1]))
                            .into(imageHolder.imageIv);
                    UploadingImageModel imageModel = (UploadingImageModel) message;
                    // While uploading, the warning mark is hidden. On failure it is shown, and
                    // tapping the image asks the presenter to upload again.
                    if (imageModel.getStatus() == UploadingImageModel.STATUS_UPLOADING) {
                        imageHolder.exclamationView.setVisibility(View.GONE);
                    } else if (imageModel.getStatus() == UploadingImageModel.STATUS_FAILED) {
                        imageHolder.exclamationView.setVisibility(View.VISIBLE);
                        imageHolder.imageIv.setOnClickListener(v -> {
                            chatPresenter.reUploadImage();
                        });
                    }
                } else {
                    // Remote images are loaded as bitmaps into a target that resizes the view to
                    // fit. The URL is passed through getScaledUrl first.
                    ResizingBitmapTarget target = new ResizingBitmapTarget(context, imageHolder.imageIv);
                    Glide.with(context).asBitmap().load(AliCloudImageUtil.getScaledUrl(message.getUrl(), "m_mfit", 300, 300)).into(target);
                    // The touch listener consumes every event so the detector gets the whole
                    // gesture. A tap opens the image viewer and a long press opens the menu.
                    GestureDetectorCompat gestureDetector = new GestureDetectorCompat(context, new MessageGestureListener(message, holder, true));
                    imageHolder.imageIv.setOnTouchListener((v, event) -> {
                        gestureDetector.onTouchEvent(event);
                        return true;
                    });
                }
            } else if (holder instanceof EmojiViewHolder) {
                EmojiViewHolder emojiHolder = ((EmojiViewHolder) holder);
                if (isHideBubbleBg)
                    emojiHolder.emojiIv.setBackgroundResource(0);
                else if (emojiHolder.emojiIv.getBackground() == null)
                    emojiHolder.emojiIv.setBackgroundResource(getBubbleBackgroundRes(message));
                // Emoji rows use the constructor without the image flag, so a tap does nothing and
                // a long press opens the menu treating the row as text.
                GestureDetectorCompat gestureDetector = new GestureDetectorCompat(context, new MessageGestureListener(message, holder));
                emojiHolder.emojiIv.setOnTouchListener((v, event) -> {
                    gestureDetector.onTouchEvent(event);
                    return true;
                });
                // Emoji images are loaded at emojiSize square, with a placeholder shown while
                // loading and on error.
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.live_ic_emoji_holder)
                        .error(R.drawable.live_ic_emoji_holder)
                        .override(emojiSize, emojiSize);
                Glide.with(context).load(message.getUrl()).apply(options).into(emojiHolder.emojiIv);
            }
        }

        /**
         * Removes every bracketed token that is a key in the presenter's expressions. Example: if
         * "[ab]" is a key, "[ab]hi" becomes "hi". Tokens that are not keys stay.
         */
        private String stripExpressions(String content) {
            Pattern pattern = Pattern.compile("\\[[a-zA-Z0-9\u4e00-\u9fa5]+]");
            Matcher m = pattern.matcher(content);
            while (m.find()) {
                String emojiName = m.group();
                if (chatPresenter.getExpressions().containsKey(emojiName))
                    content = content.replace(emojiName, "");
            }
            return content;
        }

        @NonNull
        @Override
        public MessageViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            // Types 0 to 6 match getItemViewType. Even numbers are the current user's own text,
            // emoji and image rows, odd numbers are other users' rows, and 6 is a join or leave
            // row.
            if (viewType == 0) {
                View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_text_msg_myself, viewGroup, false);
                return new TextMessageViewHolder(root);
            } else if (viewType == 1) {
                View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_text_msg_others, viewGroup, false);
                return new TextMessageViewHolder(root);
            } else if (viewType == 4) {
                View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_img_msg_myself, viewGroup, false);
                return new ImageViewHolder(root);
            } else if (viewType == 5) {
                View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_img_msg_others, viewGroup, false);
                return new ImageViewHolder(root);
            } else if (viewType == 2) {
                View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.bjy_group_item_chat_emoji_myself, viewGroup, false);
                return new EmojiViewHolder(root);
            } else if (viewType == 3) {
                View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_emoji_others, viewGroup, false);
                return new EmojiViewHolder(root);
            } else if (viewType == 6) {
                View root = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_chat_user_in_user_out, viewGroup, false);
                return new UserEnterExitViewHolder(root);
            }
            // getItemViewType returns only 0 to 6, so every type it produces is handled above.
            return null;
        }

        /**
         * Works in two passes. First, bracketed names found in getExpressionNames are replaced in
         * the string by their mapped values. Then bracketed tokens that are keys in getExpressions
         * get an image span over their exact range.
         */
        private SpannableStringBuilder buildSpannableText(String str, TextView textView) {
            Pattern pattern = Pattern.compile("\\[[a-zA-Z0-9\u4e00-\u9fa5]+]");

            Matcher matcher = pattern.matcher(str);
            while (matcher.find()) {
                String key = matcher.group();
                if (chatPresenter.getExpressionNames().containsKey(key)) {
                    String path = (String) chatPresenter.getExpressionNames().get(key);
                    if (path != null)
                        str = str.replace(key, path);
                }
            }
            // The matcher must be rebuilt because the first pass produced a new string, and match
            // positions must refer to the text the builder holds.
            matcher = pattern.matcher(str);

            SpannableStringBuilder sb = new SpannableStringBuilder(str);
            while (matcher.find()) {
                String key = matcher.group();
                if (chatPresenter.getExpressions().containsKey(key)) {
                    // The drawable is fetched by URLImageParser at the TextView's text size.
                    // CenterImageSpan then places it over the matched token.
                    URLImageParser urlImageParser = new URLImageParser(textView, textView.getTextSize());
                    Drawable drawable = urlImageParser.getDrawable((String) chatPresenter.getExpressions().get(key));
                    CenterImageSpan imageSpan = new CenterImageSpan(drawable, DynamicDrawableSpan.ALIGN_BASELINE);
                    sb.setSpan(imageSpan, matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    sb.removeSpan(key);
                }
            }
            return sb;
        }

        @Override
        public int getItemCount() {
            return chatPresenter.getMessageCount();
        }

        @Override
        public int getItemViewType(int position) {
            IMessageModel message = chatPresenter.getMessage(position);
            // A message with no sender counts as someone else's. Otherwise the sender's number is
            // compared with the current user's number.
            boolean isMyself = false;
            if (message.getFrom() != null)
                isMyself = message.getFrom().getNumber().equals(chatPresenter.getCurrentUser().getNumber());
            // Synthetic join and leave messages are detected by id before the message type, so
            // they always get type 6.
            if (MESSAGE_USER_IN.equals(message.getId()) || MESSAGE_USER_OUT.equals(message.getId())) {
                return 6;
            }
            switch (message.getMessageType()) {
                case Text:
                    return isMyself ? 0 : 1;
                case Emoji:
                case EmojiWithName:
                    return isMyself ? 2 : 3;
                case Image:
                    return isMyself ? 4 : 5;
                // Any message type not listed falls back to the "own text" layout.
                default:
                    return 0;
            }
        }

        /**
         * Picks one of four bubbles from two questions: is the sender a teacher or assistant, and
         * is the sender the current user (same number)? Example: an assistant viewing their own
         * message gets the "myself teacher" bubble.
         */
        private int getBubbleBackgroundRes(IMessageModel messageModel) {
            int bgResource;
            if (messageModel.getFrom().getType() == LPConstants.LPUserType.Teacher || messageModel.getFrom().getType() == LPConstants.LPUserType.Assistant) {
                if (messageModel.getFrom().getNumber().equals(chatPresenter.getCurrentUser().getNumber()))
                    bgResource = R.drawable.chat_myself_teacher_bg;
                else
                    bgResource = R.drawable.chat_others_teacher_bg;
            } else {
                if (messageModel.getFrom().getNumber().equals(chatPresenter.getCurrentUser().getNumber()))
                    bgResource = R.drawable.chat_myself_not_teacher_bg;
                else
                    bgResource = R.drawable.chat_others_not_teacher_bg;
            }
            return bgResource;
        }

        class TextMessageViewHolder extends MessageViewHolder {

            /**
             * The custom message view that holds the text, translation and recall controls for
             * this row.
             */
            ChatMessageView messageView;

            TextMessageViewHolder(@NonNull View itemView) {
                super(itemView);
                messageView = itemView.findViewById(R.id.chat_message_view);
            }

        }

        class ImageViewHolder extends MessageViewHolder {

            ImageView imageIv;
            /**
             * A warning mark shown only when a local image upload has failed.
             */
            TextView exclamationView;

            ImageViewHolder(@NonNull View itemView) {
                super(itemView);
                imageIv = itemView.findViewById(R.id.img_msg_iv);
                exclamationView = itemView.findViewById(R.id.item_chat_image_exclamation);
            }
        }

        /**
         * Base holder that looks up the sender and time labels. Join and leave rows inherit these
         * lookups but binding never fills those labels.
         */
        class MessageViewHolder extends RecyclerView.ViewHolder {

            TextView timeTv;
            TextView userTv;

            MessageViewHolder(@NonNull View itemView) {
                super(itemView);
                timeTv = itemView.findViewById(R.id.chat_time_tv);
                userTv = itemView.findViewById(R.id.chat_user_tv);
            }

        }

        class UserEnterExitViewHolder extends MessageViewHolder {
            /**
             * Join and leave rows show the content as the name line, plus an optional time.
             */
            TextView userNameTv;
            TextView userInTimeTv;

            UserEnterExitViewHolder(@NonNull View itemView) {
                super(itemView);
                userNameTv = itemView.findViewById(R.id.user_name_tv);
                userInTimeTv = itemView.findViewById(R.id.user_in_time);
            }
        }

        class EmojiViewHolder extends MessageViewHolder {

            ImageView emojiIv;

            EmojiViewHolder(@NonNull View itemView) {
                super(itemView);
                emojiIv = itemView.findViewById(R.id.item_chat_emoji);
            }
        }

    }

    /**
     * Turns raw touches on image and emoji rows into a menu on long press and, for images only, an
     * image viewer on tap.
     */
    class MessageGestureListener extends GestureDetector.SimpleOnGestureListener {

        private IMessageModel message;
        private View anchorView;
        private boolean isImage;

        /**
         * Emoji rows use this constructor. isImage stays false, so the menu copies the content as
         * text.
         */
        public MessageGestureListener(IMessageModel message, RecyclerView.ViewHolder holder) {
            this.message = message;
            this.anchorView = holder.itemView;
        }

        public MessageGestureListener(IMessageModel message, RecyclerView.ViewHolder holder, boolean isImage) {
            this.message = message;
            this.anchorView = holder.itemView;
            this.isImage = isImage;
        }

        /**
         * Opens the menu at the raw screen point of the press. Rows that are not images are copied
         * as text.
         */
        @Override
        public void onLongPress(MotionEvent e) {
            super.onLongPress(e);
            showMenu((int) e.getRawX(), (int) e.getRawY(), anchorView, message, !isImage);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap is still consumed on non-image rows so it does nothing else.
            if (!isImage)
                return true;

            List<String> chatImageUrls = chatPresenter.getChatImageUrls();
            // Passes every chat image URL and this message's index in that list to the host, which
            // shows them as a gallery.
            callback.displayImage(chatImageUrls, chatPresenter.getIndexOfChatImage(message.getUrl()));
            return true;
        }
    }

    /**
     * Glide target that sizes the image view from the loaded bitmap before showing it. The image
     * view's parent layout must be a RelativeLayout.
     */
    private static class ResizingBitmapTarget extends SimpleTarget<Bitmap> {
        private ImageView imageView;

        /**
         * Held weakly, so a pending load does not keep the context alive. If it has been
         * collected, the result is ignored.
         */
        private WeakReference<Context> contextRef;

        ResizingBitmapTarget(Context context, ImageView target) {
            super();
            this.imageView = target;
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {
            super.onLoadFailed(errorDrawable);
        }

        @Override
        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
            Context context = contextRef.get();
            if (context == null) {
                return;
            }

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            int[] imageSize = new int[]{resource.getWidth(), resource.getHeight()};
            // Scales the bitmap's size against 180 dp by 135 dp and writes the result into the
            // view's width and height before setting the bitmap.
            ChatImageUtil.calculateImageSize(imageSize, DisplayUtils.dip2px(context, 180), DisplayUtils.dip2px(context, 135));
            params.width = imageSize[0];
            params.height = imageSize[1];
            imageView.setLayoutParams(params);
            imageView.setImageBitmap(resource);
        }
    }
}
