/*
 * Collects stateless static helpers for a financial app's screens, grouped by the section markers.
 * They cover unit conversion, reading the error out of batched JSON-RPC results, writing amounts
 * in Chinese capital numerals, and building colored or clickable text. Also included are input
 * checks by regex, and view and navigation helpers, one of which inflates company info rows with
 * layout resources. Every method works only on its arguments and Android services, and the class
 * keeps no state between calls.
 */
package com.elravo.king.framework.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.ifa.app.standard.R;
import com.elravo.ifa.app.standard.model.CompanyInfoModel;
import com.elravo.ifa.app.standard.ui.MainActivity;
import com.elravo.king.framework.log.LogUtil;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;

/**
 * 通用工具
 */
public class CommonUtil {

    /**
     * Log tag used by logResults.
     */
    private static final String TAG = "CommonUtil";

    // ── 尺寸 ──

    public static int dip2px(Context context, float dpValue) {
        // Density is the pixels-per-dp factor, for example 2.0 on an xhdpi screen.
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 7dp at density 1.5 gives 10.5
        // + 0.5 = 11.
        return (int) (dpValue * scale + 0.5f);
    }

    // ── 接口返回 ──

    /**
     * 取批量返回中第一个 error：{错误代码, 错误信息, 提示方式(data.type)}，没有 error 时均为 ""
     */
    public static String[] parseResult(List<JSONObject> results) {
        // Defaults stay "" when no item has an error, so callers can check values[0] for
        // emptiness.
        String[] values = {"", "", ""};
        if (results == null) {
            return values;
        }
        for (JSONObject item : results) {
            if (item == null || !item.has("error")) {
                continue;
            }
            try {
                Object errorObj = item.get("error");
                JSONObject error = errorObj instanceof JSONObject ? (JSONObject) errorObj
                        : new JSONObject(errorObj.toString());
                // optString yields "" for a missing key, so a partial error still fills the array.
                values[0] = error.optString("code");
                values[1] = error.optString("message");
                Object data = error.opt("data");
                if (data != null) {
                    JSONObject dataObj = data instanceof JSONObject ? (JSONObject) data
                            : new JSONObject(data.toString());
                    values[2] = dataObj.optString("type");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stops at the first item that has an error, even if parsing it threw, so any later
            // errors are never read.
            break;
        }
        return values;
    }

    /**
     * 打印返回（调试用）
     */
    public static void logResults(List<JSONObject> results) {
        if (results == null) {
            return;
        }
        for (JSONObject item : results) {
            LogUtil.debug(TAG, String.valueOf(item));
        }
    }

    // ── 金额 ──

    private static final String[] CN_DIGITS = {"零", "壹", "贰", "叁", "肆", "伍", "陆", "柒", "捌", "玖"};
    /**
     * Unit for each digit position within a four-digit group: ones, tens, hundreds, thousands.
     */
    private static final String[] CN_UNITS = {"", "拾", "佰", "仟"};
    /**
     * Suffix for each four-digit group counted from the right, since Chinese numbers group by ten
     * thousand.
     */
    private static final String[] CN_SECTIONS = {"", "万", "亿", "万亿"};

    /**
     * 金额转中文大写，如 1234.5 为 壹仟贰佰叁拾肆元伍角
     */
    public static String toChineseCapital(double amount) {
        // The double is converted exactly and then rounded half-up to fen, so 0.004 becomes 0 and
        // returns 零元整.
        BigDecimal value = new BigDecimal(amount).setScale(2, BigDecimal.ROUND_HALF_UP);
        if (value.signum() == 0) {
            return "零元整";
        }
        StringBuilder sb = new StringBuilder();
        if (value.signum() < 0) {
            sb.append("负");
            value = value.negate();
        }
        long yuan = value.longValue();
        // Fractional part as whole fen, for example 1234.50 gives yuan 1234 and cents 50.
        int cents = value.subtract(new BigDecimal(yuan)).movePointRight(2).intValue();
        if (yuan > 0) {
            StringBuilder integer = new StringBuilder();
            int section = 0;
            boolean needZero = false;
            // Takes four-digit groups from the lowest upward and prepends each one, so integer
            // grows from right to left.
            while (yuan > 0) {
                int part = (int) (yuan % 10000);
                if (part != 0) {
                    StringBuilder partStr = new StringBuilder();
                    boolean zero = false;
                    // Reads the group's digits from the lowest; a zero sets the flag only once a
                    // lower nonzero digit exists, so trailing zeros are dropped and an inner run
                    // of zeros becomes one 零.
                    for (int i = 0; i < 4; i++) {
                        int d = part % 10;
                        if (d == 0) {
                            if (partStr.length() > 0) {
                                zero = true;
                            }
                        } else {
                            if (zero) {
                                partStr.insert(0, CN_DIGITS[0]);
                                zero = false;
                            }
                            partStr.insert(0, CN_DIGITS[d] + CN_UNITS[i]);
                        }
                        part /= 10;
                    }
                    // A 零 goes between this group and the lower text when the lower group had
                    // fewer than four significant digits or an all-zero group was skipped; for
                    // example 100005 becomes 壹拾万零伍.
                    if (needZero) {
                        integer.insert(0, CN_DIGITS[0]);
                    }
                    integer.insert(0, partStr.toString() + CN_SECTIONS[section]);
                    // Uses the untouched group value: below 1000 means it had a leading zero, so
                    // the next higher group needs a 零 before it.
                    needZero = (yuan % 10000) < 1000;
                } else if (integer.length() > 0) {
                    // An all-zero group between nonzero groups, as in 100000001, leaves a single 零
                    // marker for the next group.
                    needZero = true;
                }
                yuan /= 10000;
                section++;
            }
            String s = integer.toString();
            if (s.endsWith(CN_DIGITS[0])) {
                s = s.substring(0, s.length() - 1);
            }
            sb.append(s).append("元");
        }
        // 1234.5 traces to 伍角 with no 分, giving 壹仟贰佰叁拾肆元伍角.
        if (cents == 0) {
            sb.append("整");
        } else {
            int jiao = cents / 10;
            int fen = cents % 10;
            if (jiao > 0) {
                sb.append(CN_DIGITS[jiao]).append("角");
            } else if (sb.length() > 0) {
                sb.append(CN_DIGITS[0]);
            }
            if (fen > 0) {
                sb.append(CN_DIGITS[fen]).append("分");
            }
        }
        return sb.toString();
    }

    // ── 文字样式 ──

    /**
     * 服务端提示文字：{} 内的文字用 highlightColor，其余用 normalColor（颜色不带 #）
     */
    public static String toColoredHtml(String text, String highlightColor, String normalColor) {
        // For example text 收益{5%} with colors 333333 and ff0000 gives a gray segment 收益, a red
        // segment 5%, and an empty gray segment at the end.
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        sb.append("<font color='#").append(normalColor).append("'>");
        // Braces are swapped for close-and-reopen font tags; nesting is not tracked, so each { or
        // } just switches the color.
        sb.append(text.replace("{", "</font><font color='#" + highlightColor + "'>")
                .replace("}", "</font><font color='#" + normalColor + "'>"));
        sb.append("</font>");
        return sb.toString();
    }

    /**
     * 收益率尾部，如 "%+浮动"：% 之后的文字用小字
     */
    public static String formatRateTail(String tail, boolean small) {
        if (tail == null) {
            return "";
        }
        // Only the first % is used, so "%+浮动" becomes "%<small>+浮动</small>".
        int index = tail.indexOf("%");
        if (index < 0 || !small) {
            return tail;
        }
        return tail.substring(0, index + 1) + "<small>" + tail.substring(index + 1) + "</small>";
    }

    /**
     * start 到 end 之间的文字可点击
     */
    public static SpannableStringBuilder buildClickableText(CharSequence text, int start, int end, ClickableSpan span) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Exclusive at both ends, so text inserted later at either boundary does not become
        // clickable; start and end must lie within the text, otherwise setSpan throws.
        builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * start 到 end 之间的文字可点击，并显示为 color
     */
    public static SpannableStringBuilder buildClickableText(CharSequence text, int color, int start, int end, ClickableSpan span) {
        SpannableStringBuilder builder = buildClickableText(text, start, end, span);
        // The color span covers the same range as the click span.
        builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 颜色，可不带 #
     */
    public static int parseColor(String color) {
        if (TextUtils.isEmpty(color)) {
            return Color.BLACK;
        }
        // Color.parseColor throws IllegalArgumentException for text it cannot read, such as
        // "12345".
        return Color.parseColor(color.startsWith("#") ? color : "#" + color);
    }

    /**
     * null 转为 ""
     */
    public static String formatString(String str) {
        return str == null ? "" : str;
    }

    // ── 校验 ──

    /**
     * 密码：6-16 位，须同时含字母和数字
     */
    public static boolean isValidPassword(String password) {
        // The two lookaheads require at least one digit and one ASCII letter; only letters and
        // digits are allowed, so "abc123" passes while "abcdef" and "abc_123" fail.
        return password != null && password.matches("^(?=.*[0-9])(?=.*[a-zA-Z])[0-9a-zA-Z]{6,16}$");
    }

    public static boolean isEmail(String email) {
        return email != null && email.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    }

    /**
     * 地址：中文、字母、数字及常用符号，不含特殊字符
     */
    public static boolean isValidAddress(String address) {
        // Allows CJK characters from U+4E00 to U+9FA5, ASCII letters and digits, space, and the
        // listed ASCII and full-width punctuation.
        return address != null && address.matches("^[\\u4e00-\\u9fa5a-zA-Z0-9#\\-()（）,，.。/ ]+$");
    }

    /**
     * 姓名：2 个以上汉字，可含 ·
     */
    public static boolean isValidName(String name) {
        // First and last characters must be CJK and only the middle may contain · or •, so "张三"
        // and "张·三" pass while "张" and "·三" fail.
        return name != null && name.matches("^[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·•]*[\\u4e00-\\u9fa5]$");
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    // ── 其他 ──

    /**
     * 按内容设置 ListView 高度（嵌在 ScrollView 中时用）
     */
    public static void setListViewHeight(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // measure(0, 0) passes UNSPECIFIED for both sides, so each row reports its natural
            // height.
            item.measure(0, 0);
            totalHeight += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Adds one divider between each pair of rows: three rows of 100px with a 2px divider give
        // 304; the ListView must already have layout params.
        params.height = totalHeight + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }

    /**
     * 展示分销公司信息（JSON 列表：type、text、color）
     */
    public static void showCompanyInfo(Activity activity, String companyInfo, LinearLayout container) {
        List<CompanyInfoModel> list = JsonUtils.fromJsonList(companyInfo, CompanyInfoModel.class);
        // The container is cleared first so repeated calls do not stack rows; an empty or
        // unparsable list leaves it empty with its visibility unchanged.
        container.removeAllViews();
        if (list == null || list.size() == 0) {
            return;
        }
        container.setVisibility(View.VISIBLE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (CompanyInfoModel info : list) {
            if (StringUtils.isEmpty(info.getText())) {
                continue;
            }
            View view = inflater.inflate(R.layout.product_bottom_item, container, false);
            ImageView image = (ImageView) view.findViewById(R.id.product_image);
            // A type that is empty or "0" hides the icon, "1" uses protect, and any other value
            // uses bank.
            if (StringUtils.isEmpty(info.getType()) || "0".equals(info.getType())) {
                image.setVisibility(View.GONE);
            } else {
                image.setVisibility(View.VISIBLE);
                image.setBackgroundResource("1".equals(info.getType()) ? R.drawable.protect : R.drawable.bank);
            }
            TextView text = (TextView) view.findViewById(R.id.protect_name);
            text.setText(info.getText());
            // A color without # is accepted, since parseColor adds it.
            if (StringUtils.isNotEmpty(info.getColor())) {
                text.setTextColor(parseColor(info.getColor()));
            }
            container.addView(view);
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // This call is deprecated on newer Android versions, where it may list only the app's own
        // services.
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            // Compares the full class name exactly.
            if (info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    public static String getDomain(String url) throws MalformedURLException {
        // Throws MalformedURLException for text that is not a URL, such as one with no scheme.
        return new URL(url).getHost();
    }

    /**
     * yyyyMMdd 格式的日期用 separator 分隔，如 2019.01.31；其他格式原样返回
     */
    public static String formatDate(String date, String separator) {
        // Only exactly eight digits are split; null or any other shape is returned unchanged.
        if (date == null || !date.matches("\\d{8}")) {
            return date;
        }
        return date.substring(0, 4) + separator + date.substring(4, 6) + separator + date.substring(6, 8);
    }

    /**
     * 时间文字转 unix 时间（秒），不能解析时为 0
     */
    public static long toUnixTime(String time, String pattern) {
        try {
            // Parses in the device's default time zone and drops milliseconds; a null time or
            // pattern raises NullPointerException, which is caught.
            return new SimpleDateFormat(pattern).parse(time).getTime() / 1000;
        } catch (ParseException e) {
            return 0;
        } catch (NullPointerException e) {
            return 0;
        }
    }

    /**
     * 回到首页并切换到指定 tab（product / invest / setting）
     */
    public static void jumpToTab(Context context, String tab) {
        Intent intent = new Intent(context, MainActivity.class);
        // NEW_TASK lets a non-activity context start it, and CLEAR_TOP with SINGLE_TOP reuses a
        // running MainActivity, which then gets the tab through onNewIntent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pageFlag", tab);
        context.startActivity(intent);
    }

    /**
     * 按宽度等比缩放图片资源
     */
    public static Bitmap getScaledBitmap(Activity activity, int resId, int width) {
        Bitmap source = BitmapFactory.decodeResource(activity.getResources(), resId);
        if (source == null || source.getWidth() == 0) {
            return source;
        }
        // Integer arithmetic keeps the aspect ratio, for example 200x100 at width 50 gives 25; at
        // least 1 so createScaledBitmap gets a valid height.
        int height = Math.max(1, source.getHeight() * width / source.getWidth());
        return Bitmap.createScaledBitmap(source, width, height, true);
    }
}
