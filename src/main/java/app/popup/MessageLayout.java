/*
 * Configures a popup message window from a Bundle of message data. setupView looks up views inside
 * the given window view, colours the container, sizes the top and bottom spacers, wires the close
 * button and the bottom buttons, then fills in body text, an image or a web page according to
 * layoutType. Clicks are forwarded to ActionListener, and progress and outcome are reported
 * through ContentListener and ResultListener. Layouts other than 4 report readiness as soon as
 * setup ends; layout 4 waits for the WebView to finish loading and reports load errors instead.
 * setupView must run before refreshSpacers, because it assigns the container and spacer fields
 * that the other methods use.
 */
package app.popup;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;

import common.ErrorCode;
import app.exception.ConfigException;
import app.exception.ImageDecodeException;
import resource.ResourceIds;
import common.AppInfo;
import common.Logger;

/**
 * layoutごとの設定を担当する
 * レイアウトの描画やリサイズ、ボタンの機能の設定などを行う
 *
 */
public class MessageLayout {
    /**
     * Tag passed to every Logger call in this class, alongside the message id.
     */
    public final static String TAG = "e";

    /**
     * Selects the content that setupView builds: 1 is body text, 2 is an image, 3 is body plus
     * image, 4 is a web page, and any other value builds no content. It also selects the spacer
     * height in getSpacerHeight.
     */
    public final int layoutType;
    /** ボタン用のリスナ */
    public final ActionListener actionListener;
    /** 画面に対する処理結果を受け取るリスナ */
    public final ResultListener resultListener;
    /** 画面を更新するためのリスナ */
    public final ContentListener contentListener;

    /** メッセージID */
    public final String messageId;

    /** コンテナ */
    public FrameLayout container;

    /**
     * Read only in getSpacerHeight, to get the default display's metrics when a spacer height is
     * computed.
     */
    public final WindowManager windowManager;

    /** 上下の余白 */
    public View spacerTop;
    /**
     * Assigned in setupView and resized again by refreshSpacers; the two spacers always get the
     * same height.
     */
    public View spacerBottom;

    /**
     * リンクの処理をユーザが決めるためのリスナ
     *
     */
    public interface ActionListener {
        /**
         * クローズボタン選択
         */
        void onCloseClicked();

        /**
         * オプションのボタン選択
         * @param options リンク
         */
        void onLinksSelected(ArrayList<Bundle> options);
    }

    /**
     * 表示の結果を受け取るリスナ
     *
     */
    public interface ResultListener {
        /**
         * 画面表示完了
         * @param bundle Extras
         */
        void onShown(Bundle bundle);

        /**
         * 画面表示失敗時
         * @param ec エラーコード
         * @param details 詳細
         */
        void onFailed(ErrorCode ec, String details);

        /**
         * Web画面表示エラー
         */
        void onWebFailed();
    }

    /**
     * 表示するコンテンツの準備ができたことを受け取るリスナ
     *
     */
    public interface ContentListener {
        /**
         * ロード開始
         */
        void onWebStart();

        /**
         * ロードが完了して画面に表示できる状態になる
         */
        void onContentReady();
    }

    /**
     * コンストラクタ
     * @param layoutType   レイアウト
     * @param messageId メッセージID
     * @param wm ウィンドウマネージャ
     * @param action アクションリスナ
     * @param result 結果リスナ
     * @param content 準備完了リスナ
     */
    public MessageLayout(final int layoutType,
                  final String messageId,
                  final WindowManager wm,
                  final ActionListener action,
                  final ResultListener result,
                  final ContentListener content) {
        // Only stores the references; no view is looked up or changed until setupView is called.
        this.layoutType = layoutType;
        this.messageId = messageId;
        this.windowManager = wm;
        this.actionListener = action;
        this.resultListener = result;
        this.contentListener = content;
    }

    /**
     * 要素の設定を行う
     * @param windowView 画面構成
     * @param messageData Extras
     */
    public void setupView(final View windowView, final Bundle messageData)
            throws ConfigException, ImageDecodeException{
        // Kept in a field because the web layout hides the container here and shows it again from
        // the WebViewClient callback; the background falls back to 0xFFFAFAFA when color_bg is
        // absent.
        container = windowView.findViewById(ResourceIds.a_container);
        container.setBackgroundColor(messageData.getInt("color_bg", 0xFFFAFAFA));

        // Width -1 is MATCH_PARENT. The height comes from getSpacerHeight, which is 15% of the
        // display height for layouts 1 and 3 and 0 otherwise.
        int gap = getSpacerHeight(layoutType);
        spacerTop = windowView.findViewById(ResourceIds.a_s_1);
        spacerBottom = windowView.findViewById(ResourceIds.a_s_2);
        spacerTop.setLayoutParams(new TableRow.LayoutParams(-1, gap));
        spacerBottom.setLayoutParams(new TableRow.LayoutParams(-1, gap));

        // 閉じるボタンの設定
        final ImageButton closeBtn = windowView.findViewById(ResourceIds.a_clb);
        // Bundle.getBoolean returns false for a missing key, so the close button stays hidden
        // unless close_visible is explicitly true.
        if (messageData.getBoolean("close_visible")) {
            // In right-to-left locales the close button is moved to the top-left corner; otherwise
            // it keeps the gravity set by the layout resource.
            if (AppInfo.isRtl()) {
                final FrameLayout.LayoutParams paramsClose = (FrameLayout.LayoutParams) closeBtn.getLayoutParams();
                paramsClose.gravity = Gravity.TOP | Gravity.LEFT;
                closeBtn.setLayoutParams(paramsClose);
            }
            closeBtn.setVisibility(View.VISIBLE);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    actionListener.onCloseClicked();
                }
            });
        } else {
            closeBtn.setVisibility(View.GONE);
        }

        // ボタンの設定
        setupBottomButtons(windowView, messageData);

        // 本文・画像の処理
        switch (layoutType) {
            case 3: {
                setupBody(windowView, messageData);
                setupImage(windowView, messageData);
                break;
            }
            case 2: {
                setupImage(windowView, messageData);
                break;
            }
            case 1: {
                setupBody(windowView, messageData);
                break;
            }
            case 4: {
                setupWebView(windowView, messageData);
                break;
            }
            default: break;
        }

        // The web layout reports readiness from onPageFinished instead, and only when no load
        // error was seen first.
        if (4 != layoutType) {
            contentListener.onContentReady();
            resultListener.onShown(messageData);
        }
    }

    /**
     * 二つのボタンの設定
     * アライメントや関連リンク、テキストの設定を行う
     * @param windowView 画面構成
     * @param messageData Extras
     * @throws ConfigException 設定エラー
     */
    public final void setupBottomButtons(final View windowView, final Bundle messageData) throws ConfigException {
        // When bottom_visible is false or absent nothing is touched, and the button rows stay as
        // the layout resource declares them.
        if (messageData.getBoolean("bottom_visible")) {
            final String btn1Title = messageData.getString("btn1_text");
            final ArrayList<Bundle> btn1links = PushNotifier.getClickLinks(
                                                        messageData, "btn1_link");
            final String btn2Title = messageData.getString("btn2_text");
            final ArrayList<Bundle> btn2Links = PushNotifier.getClickLinks(
                                                        messageData, "btn2_link");
            // The alignment defaults to 1 when btn_align is missing; bindButton gives values 1 to
            // 4 their meanings.
            final int layout = messageData.getInt("btn_align", 1);

            // Button 1 needs both text and at least one link. Button 2 is optional, but if it has
            // text it must also have links. For example, btn1 "OK" with one link and no btn2 text
            // passes, while adding btn2 "Cancel" with zero links throws ConfigException.
            if (TextUtils.isEmpty(btn1Title) || (btn1links.size() <= 0)
                    || (!TextUtils.isEmpty(btn2Title) && (btn2Links.size() <= 0))) {
                Logger.logError(TAG, "fail to display. invalid links");
                throw new ConfigException();
            }

            LinearLayout leftRect;
            leftRect = windowView.findViewById(ResourceIds.a_l_1);
            // Alignment 4 with two buttons binds each button alone into its own container.
            // Otherwise both buttons share the first container, and a lone button is forced to
            // alignment 2 so that it spans the full width.
            if ((4 == layout) && !TextUtils.isEmpty(btn2Title)) {
                LinearLayout topRect;
                topRect = windowView.findViewById(ResourceIds.a_l_2);

                bindButton(leftRect, messageData, btn1Title, btn1links,
                        null, null, layout);
                bindButton(topRect, messageData, btn2Title, btn2Links,
                        null, null, layout);
            } else {
                bindButton(leftRect, messageData, btn1Title, btn1links,
                        btn2Title, btn2Links, TextUtils.isEmpty(btn2Title) ?
                                       2 : layout);
            }
        }
    }

    /**
     * 個別のボタン単位の設定
     * @param topRect ボタンを配置するレイアウト
     * @param messageData Extras
     * @param btnTitle ボタンの文字列
     * @param btnLinks リンク
     * @param layout レイアウトの指定
     * @param btn2Title 2つ目のボタンの文字列
     * @param btn2Links リンク
     */
    public final void bindButton(final LinearLayout topRect,
                            final Bundle messageData,
                            final String btnTitle,
                            final ArrayList<Bundle> btnLinks,
                            final String btn2Title,
                            final ArrayList<Bundle> btn2Links,
                            final int layout) {

        // These defaults apply only when the matching colour key is missing from messageData.
        final int defaultBg      = 0xFFF5F5F5;
        final int defaultLine    = 0xFFE6E6E6;
        final int defaultText    = 0xDE000000;

        final int clrBottom = messageData.getInt("color_bottom", defaultBg);
        final int clrLine   = messageData.getInt("color_line", defaultLine);
        final int clrFont   = messageData.getInt("color_btn_text", defaultText);

        topRect.setVisibility(View.VISIBLE);
        topRect.setBackgroundColor(clrBottom);

        // セパレータ設定
        final View sep = topRect.findViewById(ResourceIds.a_sep);
        sep.setBackgroundColor(clrLine);

        // In right-to-left locales the first button uses the a_bt_r_n/a_c_r views and the second
        // button uses a_bt_rt/a_c_rt. In left-to-right locales the pairs are swapped, which
        // mirrors the button order.
        TextView btn1Txt;
        LinearLayout clickable;
        if (AppInfo.isRtl()) {
            btn1Txt = topRect.findViewById(ResourceIds.a_bt_r_n);
            clickable = topRect.findViewById(ResourceIds.a_c_r);
        } else {
            btn1Txt = topRect.findViewById(ResourceIds.a_bt_rt);
            clickable = topRect.findViewById(ResourceIds.a_c_rt);
        }

        btn1Txt.setText(btnTitle);
        btn1Txt.setTextColor(clrFont);
        clickable.setVisibility(View.VISIBLE);
        // Each click hands that button's own link list to ActionListener.onLinksSelected.
        clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                actionListener.onLinksSelected(btnLinks);
            }
        });

        // Alignments 2 and 4 give the first button weight 1 so that it fills the row. For
        // alignment 4 each row holds a single button, so each button is stretched in its own row.
        if ((2 == layout) || (4 == layout)) {
            // ボタンを幅いっぱいに広げる
            clickable.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        }

        // setupBottomButtons passes a second title only in its shared-container branch, so for
        // alignment 4 both calls pass null and this block is skipped.
        if (!TextUtils.isEmpty(btn2Title)) {
            // 2ボタン
            TextView btn2Txt;
            LinearLayout clickable2;
            if (AppInfo.isRtl()) {
                btn2Txt = topRect.findViewById(ResourceIds.a_bt_rt);
                clickable2 = topRect.findViewById(ResourceIds.a_c_rt);
            } else {
                btn2Txt = topRect.findViewById(ResourceIds.a_bt_r_n);
                clickable2 = topRect.findViewById(ResourceIds.a_c_r);
            }

            // Reads btn2_text from messageData directly; when the call comes from
            // setupBottomButtons this is the same string as btn2Title.
            btn2Txt.setText(messageData.getString("btn2_text"));
            btn2Txt.setTextColor(clrFont);
            clickable2.setVisibility(View.VISIBLE);
            clickable2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    actionListener.onLinksSelected(btn2Links);
                }
            });

            final LinearLayout btn2Parent = topRect.findViewById(ResourceIds.a_lbt_rt);
            // Alignment 1 right-aligns and alignment 3 left-aligns the second button's parent, and
            // both make the same three extra views visible. Alignment 2 gives the second button
            // weight 1 and shows a vertical separator in the line colour. Alignment 4 never
            // reaches here from setupBottomButtons, and other values change nothing more.
            switch (layout) {
                case 1: {
                    btn2Parent.setGravity(Gravity.RIGHT);
                    final View fullRt_en = topRect.findViewById(ResourceIds.a_rel_r_eb);
                    fullRt_en.setVisibility(View.VISIBLE);
                    final View sp_rt_en = topRect.findViewById(ResourceIds.a_s_r_eb);
                    sp_rt_en.setVisibility(View.VISIBLE);
                    final View fullRt_n = topRect.findViewById(ResourceIds.a_rel_r_nb);
                    fullRt_n.setVisibility(View.VISIBLE);
                    break;
                }
                case 2: {
                    // 2ボタン
                    clickable2.setLayoutParams(new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));

                    // ボタン間の区切り線を表示
                    final View verticalSep = topRect.findViewById(ResourceIds.a_s_v);
                    verticalSep.setVisibility(View.VISIBLE);
                    verticalSep.setBackgroundColor(clrLine);
                    break;
                }
                case 3: {
                    btn2Parent.setGravity(Gravity.LEFT);
                    final View fullRt = topRect.findViewById(ResourceIds.a_rel_r_eb);
                    fullRt.setVisibility(View.VISIBLE);
                    final View sp_rt = topRect.findViewById(ResourceIds.a_s_r_eb);
                    sp_rt.setVisibility(View.VISIBLE);
                    final View fullRt_n2 = topRect.findViewById(ResourceIds.a_rel_r_nb);
                    fullRt_n2.setVisibility(View.VISIBLE);
                    break;
                }
                default: break;
            }
        }
    }

    /**
     * 本文の設定
     * @param windowView 画面要素
     * @param messageData Extras
     * @throws ConfigException 設定エラー
     */
    public final void setupBody(final View windowView, final Bundle messageData) throws ConfigException {
        // A missing or empty body_text aborts the whole setup with ConfigException.
        final CharSequence text = messageData.getCharSequence("body_text");
        if (TextUtils.isEmpty(text)) {
            Logger.logFailure(TAG, messageId,  "fail to display. body text not found");
            throw new ConfigException();
        }
        // Uses the same default colour as the button text, 0xDE000000, when color_body is absent.
        final int fontColor = messageData.getInt("color_body", 0xDE000000);
        TextView body;
        // Right-to-left and left-to-right locales write the body into different TextViews, so only
        // one of them is filled.
        if (AppInfo.isRtl()) {
            body = windowView.findViewById(ResourceIds.a_bod_1);
        } else {
            body = windowView.findViewById(ResourceIds.a_bod_2);
        }
        body.setText(text);
        body.setTextColor(fontColor);
    }

    /**
     * 画像の設定
     * @param windowView 画面構成
     * @param messageData Extras
     * @throws ConfigException 設定エラー
     */
    public final void setupImage(final View windowView, final Bundle messageData)
            throws ConfigException, ImageDecodeException {
        final String imgPath = messageData.getString("img_main");
        if (TextUtils.isEmpty(imgPath)) {
            Logger.logFailure(TAG, messageId, "fail to display. main image not found");
            throw new ConfigException();
        }

        // No code in this method throws ImageDecodeException itself, so that declared exception
        // can only come from this decode call.
        final Bitmap bmp = PushNotifier.decodeImage(imgPath);

        final ImageView img = windowView.findViewById(ResourceIds.a_img_m);
        img.setImageBitmap(bmp);
    }

    /**
     * WEBレイアウト設定
     * @param windowView 画面構成
     * @param msgData Extras
     * @throws ConfigException 設定エラー
     */
    public final void setupWebView(final View windowView, final Bundle msgData) throws ConfigException {
        // onWebStart fires and the container is hidden before the URL check, so a missing URL
        // throws while the container is already GONE.
        contentListener.onWebStart();
        // ロード完了前は画面を非表示にしておく
        container.setVisibility(View.GONE);

        final String urlStr = msgData.getString("web");
        if (TextUtils.isEmpty(urlStr)) {
            Logger.logFailure(TAG, messageId,  "fail to display. url not found");
            throw new ConfigException();
        }

        final WebView web = windowView.findViewById(ResourceIds.a_web);
        web.setWebViewClient(new WebViewClient() {
            // Latched by the first load error so that the failure listeners are called once, and
            // so that onPageFinished, which still runs after an error page, does not reveal the
            // container.
            public boolean failed = false;

            @Override
            public void onReceivedError(final WebView view, final int errorCode,
                                        final String description, final String failingUrl) {
                // The pre-API-23 overload and the @TargetApi(M) overload both route to
                // handleError. The latch therefore keeps a single failure callback even when the
                // same main-frame error reaches both of them.
                super.onReceivedError(view, errorCode, description, failingUrl);
                handleError(errorCode, description);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(final WebView view,
                                        final WebResourceRequest request,
                                        final WebResourceError error) {
                super.onReceivedError(view, request, error);
                handleError(error.getErrorCode(), error.getDescription());
            }

            public final void handleError(final int errorCode, final CharSequence description) {
                // Every error is logged, including those that arrive after the latch is set.
                Logger.logWebFailure(TAG, messageId,  "fail to display. error code:" + errorCode + " " + description);
                if (failed) {
                    return;
                }

                // The listed codes end the display through onFailed with CONSUME_FAIL and a detail
                // of "C" plus the code. For example, ERROR_BAD_URL (-12) gives "C-12". Any other
                // code, such as a timeout, goes to onWebFailed instead.
                switch (errorCode) {
                    case WebViewClient.ERROR_FILE_NOT_FOUND:
                    case WebViewClient.ERROR_UNSUPPORTED_AUTH_SCHEME:
                    case WebViewClient.ERROR_BAD_URL:
                    case WebViewClient.ERROR_FAILED_SSL_HANDSHAKE:
                    case WebViewClient.ERROR_UNSUPPORTED_SCHEME:
                    case WebViewClient.ERROR_REDIRECT_LOOP:
                        resultListener.onFailed(ErrorCode.CONSUME_FAIL,
                                "C" + errorCode);
                        break;
                    default:
                        resultListener.onWebFailed();
                }
                failed = true;
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // Reveals the container and reports success only when no error was latched before
                // the page finished.
                if (!failed) {
                    contentListener.onContentReady();
                    container.setVisibility(View.VISIBLE);
                    resultListener.onShown(msgData);
                }
            }
        });

        web.loadUrl(urlStr);
        web.getSettings().setJavaScriptEnabled(true);
    }

    /**
     * サイズ調整を行う
     */
    public void refreshSpacers() {
        // Recomputes both spacer heights so that a changed display height or orientation is picked
        // up. It needs setupView to have run first, since the spacer fields are assigned there.
        final int gap = getSpacerHeight(layoutType);
        spacerTop.setLayoutParams(new TableRow.LayoutParams(-1, gap));
        spacerBottom.setLayoutParams(new TableRow.LayoutParams(-1, gap));
    }

    /**
     * サイズ調整用
     * 画面に応じたサイズの調整を行う
     * @param layoutType レイアウト
     * @return サイズ
     */
    public final int getSpacerHeight(final int layoutType) {
        // Layouts 1 and 3 use 15% of the display height, computed multiply-first in integer
        // arithmetic; a 1920-pixel-tall display gives 1920*15/100 = 288 pixels. Layout 3 in
        // landscape, judged from the system Resources configuration, returns 0, and so does every
        // other layout.
        switch (layoutType) {
            case 1: {
                final DisplayMetrics met = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(met);
                return met.heightPixels * 15 / 100 ;
            }
            case 3: {
                // 横向きの時には0にする
                if (Configuration.ORIENTATION_LANDSCAPE == Resources.getSystem().getConfiguration().orientation) {
                    return 0;
                }
                final DisplayMetrics met = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(met);
                return met.heightPixels * 15 / 100 ;
            }
            default: break;
        }
        return 0;
    }
}
