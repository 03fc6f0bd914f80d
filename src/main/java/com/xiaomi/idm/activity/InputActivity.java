/*
 * Shows a bottom-anchored input dialog over a translucent activity, set up from intent extras
 * (input type, IME action, initial text, length limit, character filter). Typing and confirm or
 * IME actions are forwarded to the single InputCallback cached in a map. The finishOnDismiss flag
 * decides whether dismissing the dialog also finishes the activity: cancel, search and a positive
 * click with a non-NEXT action set it true, while NEXT, onDestroy and showNewInputMethod clear it
 * so one dialog can replace another without closing the activity. textCallbackPending suppresses
 * the callback for the one text change made by updateEditText. A connectivity receiver registered
 * in onResume and removed in onStop finishes the activity when both Wi-Fi and mobile report not
 * connected.
 */
package com.xiaomi.idm.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.mi_connect_service.R;

import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import miuix.androidbasewidget.widget.StateEditText;
import miuix.appcompat.app.AlertDialog;

import app.ble3.Logger2;

public class InputActivity extends Activity {

    public static final String TAG = "InputActivity";

    /**
     * Replaced by the "inputType" extra in onCreate; showInputDialog picks the password layout
     * only when this equals exactly text|password or number|password.
     */
    public int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_NORMAL;  //输入框的inputType

    public int imeOptions = EditorInfo.IME_ACTION_SEARCH;  //输入框的imeOptions

    public String inputContent = ""; //输入框中的初始文本内容

    /**
     * Maximum characters, enforced by a LengthFilter and also used by afterTextChanged as the
     * point at which the error text appears.
     */
    public int inputTextLength = Integer.MAX_VALUE;

    /**
     * 0 applies only the length filter; 1, 2 and 3 add a CharacterTypeFilter in that mode.
     */
    public int characterType = 0;

    // <editor-fold desc="control the timing of Dialog and Activity">
    public AlertDialog dialog;
    /**
     * Read by the dismiss listener; each path that dismisses the dialog sets it first to choose
     * whether the activity finishes with it.
     */
    public boolean finishOnDismiss = true;  //dialog消失的时候，finish还是不finish
    /**
     * Set just before updateEditText calls setText and reset by the next afterTextChanged, so a
     * text update made in code is not echoed back to the callback.
     */
    public volatile boolean textCallbackPending = false;    // 程序设置文本时跳过文本变化回调
    /**
     * Set in onDestroy so that the delayed re-show in showNewInputMethod does not build a dialog
     * on an activity being destroyed.
     */
    public volatile boolean isDestroying = false;
    /**
     * When false, confirming shows a toast and the positive button forces the activity to finish.
     */
    public boolean focusStatus = true; //输入框焦点状态
    /**
     * Set once a text change has reached the callback; onStop resets it.
     */
    public boolean callbackDelivered = false;
    public ConnectivityReceiver receiver;
    // </editor-fold>

    public static final String CALLBACK_KEY = "inputcallback";

    /**
     * Only the CALLBACK_KEY entry is used, so setting a new callback replaces the previous one;
     * each use checks the lookup for null first.
     */
    public ConcurrentHashMap<String, InputCallback> callbackMap = new ConcurrentHashMap<>();  //线程安全的hashmap

    public StateEditText editText;

    public TextView errorText;


    public void setInputMethodCallback(InputCallback inputMethodInfoCallBack) {
        callbackMap.put(CALLBACK_KEY, inputMethodInfoCallBack);  //将回调方法进行缓存
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_input);
        // Absent extras keep the current defaults, except inputContent, which getStringExtra makes
        // null when the extra is missing.
        inputType = getIntent().getIntExtra("inputType", inputType);
        imeOptions = getIntent().getIntExtra("imeOptions", imeOptions);
        inputContent = getIntent().getStringExtra("inputContent");
        inputTextLength = getIntent().getIntExtra("inputTextLength", Integer.MAX_VALUE);
        characterType = getIntent().getIntExtra("characterType", 0);
        initDialog();
    }

    @Override
    public void onDestroy() {
        // Set before dismissing so a re-show already posted by showNewInputMethod sees it and
        // skips building a new dialog.
        isDestroying = true;
        if (dialog != null) {
            // Cleared so the dismiss listener does not call finish on an activity that is already
            // being destroyed.
            finishOnDismiss = false;
            dialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps a second receiver from being registered if onResume runs again with
        // no onStop in between.
        if (receiver == null) {
            receiver = new ConnectivityReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(receiver, intentFilter);
            Logger2.debug(TAG, "注册广播");
        }
    }

    @Override
    public void onStop() {

        super.onStop();
        Logger2.debug(TAG, "mEditText length = " + editText.getText().length());
        int length = editText.getText().length();
        callbackDelivered = false;
        unregisterReceiver(receiver);
        // Cleared so the next onResume registers a fresh receiver.
        receiver = null;
        Logger2.debug(TAG, "取消注册");
    }

    public void dismissDialog() {
        if (dialog != null) {
            // Dismissing from here always finishes the activity as well.
            finishOnDismiss = true;
            dialog.dismiss();
        }
    }

    public final void initDialog() {
        showInputDialog();
    }

    public void updateEditText(final String editText) {
        Logger2.info(TAG, "mEditText.getText().toString() " + this.editText.getText().toString());
        Logger2.info(TAG, "editText " + editText);
        // Equal text returns early; otherwise textCallbackPending would be set for a change that
        // never fires afterTextChanged and would swallow the next real user edit.
        if (this.editText.getText().toString().equals(editText)) {
            return;
        }
        // Posted to the UI thread so the view is touched there; the flag is set right before
        // setText so the watcher, running on the same thread, sees it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textCallbackPending = true;
                InputActivity.this.editText.setText(editText);
                // Places the cursor after the new text.
                InputActivity.this.editText.setSelection(editText.length());
            }
        });
    }

    public void setFocusStatus(boolean focusStatus) {
        this.focusStatus = focusStatus;
    }

    public final void showInputDialog() {
        ViewGroup inputDialog = null;
        LayoutInflater inflater = LayoutInflater.from(this);
        // Exact equality: a type carrying extra flags, such as text|password plus no-suggestions,
        // falls through to the normal layout.
        if ((inputType == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) || (inputType == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD))) {
            inputDialog = (ViewGroup) inflater.inflate(R.layout.input_dialog_password, null);
        } else {
            inputDialog = (ViewGroup) inflater.inflate(R.layout.input_dialog, null);
        }
        Context theme = new ContextThemeWrapper(this, R.style.MyAlertDialogTheme);
        AlertDialog.Builder builder = new AlertDialog.Builder(theme);
        builder.setTitle(getString(R.string.inputmethod_dialog_title))
                .setView(inputDialog)
                .setPositiveButton(getString(R.string.inputmethod_dialog_PositiveButtonText),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // With no callback set, the click changes nothing and the dialog
                                // closes with whatever finishOnDismiss already holds.
                                if (callbackMap.get(CALLBACK_KEY) != null) {
                                    callbackMap.get(CALLBACK_KEY).onEditorAction2(imeOptions);
                                    // NEXT keeps the activity alive so a following
                                    // showNewInputMethod can put up the next field; any other
                                    // action finishes it together with the dismiss.
                                    if (imeOptions == EditorInfo.IME_ACTION_NEXT) {
                                        finishOnDismiss = false;
                                    } else {
                                        finishOnDismiss = true;
                                    }
                                    // Lost focus overrides NEXT: the activity finishes and a toast
                                    // is shown.
                                    if (focusStatus == false) {
                                        finishOnDismiss = true;
                                        Toast.makeText(getApplicationContext(), R.string.inputmethod_focusStatus_text, Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.inputmethod_dialog_NegativeButtonText), //取消按钮
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finishOnDismiss = true;
                            }
                        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // finish is called only when the code that dismissed the dialog asked for it.
                if (finishOnDismiss) {
                    finish();
                }
            }
        });  //dialog消失时的处理
        dialog = builder.create();
        // Touches outside the dialog do not dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        editText = (StateEditText) inputDialog.findViewById(R.id.btn_editText);
        errorText = (TextView) inputDialog.findViewById(R.id.errorText);
        editText.setInputType(inputType);
        editText.setFocusable(true);
        editText.setImeOptions(imeOptions);
        // The initial text is set before the watcher is attached, so it never reaches the
        // callback.
        editText.setText(inputContent);
        // Filters replace any set in the layout; for example a limit of 10 with characterType 1
        // cuts input at 10 characters and also rejects emoji-range characters.
        if (characterType == 0) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputTextLength)});
        } else {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(inputTextLength), new CharacterTypeFilter(characterType)});
        }
        editText.requestFocus();
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger2.debug(TAG, "beforeTextChanged: ");
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger2.debug(TAG, "count: " + s.length() + "mInputTextLength:" + inputTextLength);
                int count = s.length();
                // The LengthFilter keeps the count from going past inputTextLength, so with a
                // limit of 10 the tenth character shows the error and deleting one hides it.
                if (count >= inputTextLength) {
                    editText.setMiuiStyleError("error");  // 设置错误提示，空则恢复默认
                    errorText.setVisibility(View.VISIBLE);
                } else if (count < inputTextLength) {
                    editText.setMiuiStyleError("");
                    errorText.setVisibility(View.INVISIBLE);
                }
                // The positive button is enabled only while there is at least one character.
                if (count > 0) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                } else if (count <= 0) {
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
                // A change made through updateEditText skips the callback; the flag is cleared
                // either way, so only one change is suppressed.
                if (!textCallbackPending) {
                    if (callbackMap.get(CALLBACK_KEY) != null) {
                        callbackMap.get(CALLBACK_KEY).onTextChanged2(s.toString());
                        callbackDelivered = true;
                    }
                }
                textCallbackPending = false;
            }
        });
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                Logger2.debug(TAG, "actionId: " + actionId);
                // Search with non-blank trimmed text notifies the callback and closes the dialog
                // and the activity; blank text, or no callback, still returns true, which consumes
                // the action and leaves the dialog open.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {  //处理搜索动作
                    String keyword = v.getText().toString().trim();
                    Logger2.debug(TAG, "onEditorAction: keyword" + keyword);
                    if (keyword.length() > 0) {
                        if (callbackMap.get(CALLBACK_KEY) != null) {
                            callbackMap.get(CALLBACK_KEY).onEditorAction2(actionId);
                            finishOnDismiss = true;
                            if (focusStatus == false) {
                                Toast.makeText(getApplicationContext(), R.string.inputmethod_focusStatus_text, Toast.LENGTH_SHORT).show();
                            }
                            dialog.dismiss();
                        }
                    }
                    return true;
                } else if (actionId == EditorInfo.IME_ACTION_NEXT) {  //处理下一步动作
                    String keyword = v.getText().toString().trim();
                    Logger2.debug(TAG, "onEditorAction: keyword" + keyword);
                    if (keyword.length() > 0) {
                        if (callbackMap.get(CALLBACK_KEY) != null) {
                            callbackMap.get(CALLBACK_KEY).onEditorAction2(actionId);
                            finishOnDismiss = false; //不允许该dialog dismiss后finish界面
                        }
                    }
                    return true;
                }
                // Other actions return false so the default editor handling applies.
                return false;
            }
        });//处理键盘动作

        //将弹出框的位置设置为底部
        Window dialogWindow = dialog.getWindow();
        // Anchors the dialog to the bottom of the window.
        dialogWindow.setGravity(Gravity.BOTTOM);

        dialog.show();
        // The button state for the initial text is set here, after show; later changes are handled
        // by the watcher.
        if (editText.getText().length() == 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
        }
    }

    /**
     * Stores the new field settings that showInputDialog reads, dismisses the current dialog
     * without finishing, pauses 200 ms on the calling thread, then posts a rebuild to the UI
     * thread that runs only if the activity is not being destroyed.
     */
    public void showNewInputMethod(int mType, int mImeOptions, String mInputContent, int mInputTextLength, int mCharacterType) {
        Logger2.debug(TAG, "showNewIputMethod: " + finishOnDismiss);
        inputType = mType;
        imeOptions = mImeOptions;
        inputContent = mInputContent;
        inputTextLength = mInputTextLength;
        characterType = mCharacterType;
        // Must be cleared before dismiss, because the dismiss listener would otherwise finish the
        // activity that the new dialog needs.
        finishOnDismiss = false;
        dialog.dismiss();
        try {
            Thread.sleep(200);
        } catch (InterruptedException e) {
            Logger2.error(TAG, e.getMessage(), e);
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger2.info(TAG, "showInputDialog brfore: mIsDestoryIng =  " + isDestroying);
                if (!isDestroying) {
                    showInputDialog();
                }
                // Restored whether or not a dialog was built, so the new dialog's dismissal
                // finishes the activity by default.
                finishOnDismiss = true;
            }
        });
    }

    public class ConnectivityReceiver extends BroadcastReceiver {  //网络广播接收器

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                NetworkInfo.State wifi = wifiInfo != null ? wifiInfo.getState() : null;  // wifi连接情况
                NetworkInfo.State mobile = mobileInfo != null ? mobileInfo.getState() : null;  // 手机网络连接情况
                // Finishes only when both network infos exist and neither is connected; if either
                // getNetworkInfo returns null, no branch matches and the activity stays. The two
                // single-connection branches only log.
                if (wifi != null && mobile != null
                        && NetworkInfo.State.CONNECTED != wifi
                        && NetworkInfo.State.CONNECTED == mobile) {
                    Logger2.debug(TAG, "移动网络连接成功");
                } else if (wifi != null && mobile != null
                        && NetworkInfo.State.CONNECTED == wifi
                        && NetworkInfo.State.CONNECTED != mobile) {
                    Logger2.debug(TAG, "WIFI网络连接成功");
                } else if (wifi != null && mobile != null
                        && NetworkInfo.State.CONNECTED != wifi
                        && NetworkInfo.State.CONNECTED != mobile) {
                    Logger2.debug(TAG, "手机无网络");
                    finish();
                }

            }
        }
    }


    public class CharacterTypeFilter implements InputFilter {  //输入框过滤器
        public int type = 0;

        public CharacterTypeFilter(int inputCharacterType) {
            type = inputCharacterType;  //指定过滤的字符类型
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Mode 1 rejects the whole inserted chunk if any character is a surrogate or
            // other-symbol; returning "" drops the insertion, while returning null keeps it.
            if (type == 1) {
                for (int i = start; i < end; i++) {
                    int sourceType = Character.getType(source.charAt(i));
                    if (sourceType == Character.SURROGATE || sourceType == Character.OTHER_SYMBOL) {  //过滤emoji表情
                        return "";
                    }
                }
            } else if (type == 3) {
                if (!TextUtils.isEmpty(source))  //过滤特殊字符
                {
                    // Any character other than ASCII letters, digits, '|' and CJK ideographs from
                    // U+4E00 to U+9FA5 rejects the whole chunk; pasting "ab c", for example, is
                    // dropped because of the space.
                    Pattern p = Pattern.compile("[^a-zA-Z0-9|\\u4e00-\\u9fa5]");
                    Matcher m = p.matcher(source);
                    if (m.find()) {
                        return "";
                    }
                }
            } else if (type == 2) {
                // Mode 2: the first inserted character decides. A surrogate or other-symbol
                // accepts the chunk as typed, so an emoji followed by "a" is kept; otherwise the
                // mode-3 pattern is applied, so "a" followed by an emoji is dropped.
                for (int i = start; i < end; i++) {
                    int sourceType = Character.getType(source.charAt(i));
                    if (sourceType == Character.SURROGATE || sourceType == Character.OTHER_SYMBOL) {  //保留emoji表情
                        return source;
                    } else {
                        if (!TextUtils.isEmpty(source))  //过滤特殊字符
                        {
                            Pattern p = Pattern.compile("[^a-zA-Z0-9|\\u4e00-\\u9fa5]");
                            Matcher m = p.matcher(source);
                            if (m.find()) {
                                return "";
                            }
                        }
                    }
                }
            }
            // Null tells the framework to keep the inserted text unchanged.
            return null;
        }
    }

    /**
     * Receives the text after each user edit and the IME action id when the user confirms.
     */
    public interface InputCallback {  //输入法相关回调方法

        void onEditorAction2(int actionId);

        void onTextChanged2(String s);
    }

}
