/*
 * Pages of the stand-in server (see StandInServer): the backend's pages for the app's WebView and the
 * billing service's payment page. Scripts call the app's JavaScriptObject bridge and define the
 * functions the app runs on the page (zigeJiaoyan, clearOrder, networkStatus).
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

final class Pages {
    static final String[] TEXTS = {
            "/vips", "会员服务说明", "4G专属加速用于移动网络，Wi-Fi专属加速用于Wi-Fi，基础加速任何网络可用。",
            "/xieyi", "用户协议", "账号仅限本人使用；会员服务按套餐计时，到期停止。",
            "/yinsi", "隐私政策", "手机号、设备标识和网络类型只用于登录、会员服务和线路选择。",
            "/wenti", "常见问题", "加速失败请检查网络后重试。未开通会员时加速使用免费时长，停止后按时长扣除。",
            "/info", "购买须知", "专属加速只在对应网络生效，需使用手机号登录后购买；基础加速任何网络可用；同类套餐有效期顺延。",
            "/delay", "延迟数据说明", "延迟：往返游戏服务器的毫秒数。丢包：无回应的比例。提升：加速后延迟降低的比例。"};

    private Pages() {
    }

    static String render(StandInServer s, String path, Map<String, String> q) {
        for (int i = 0; i < TEXTS.length; i += 3) if (TEXTS[i].equals(path)) return html(TEXTS[i + 1], "<p>" + TEXTS[i + 2] + "</p>");
        String phone = q.getOrDefault("phone", ""), uuid = q.getOrDefault("uuid", "");
        switch (path) {
            case "/index":
                return index(s, q, phone, uuid);
            case "/pay":
            case "/static/index.html":
                return pay(s.orders.get(q.getOrDefault("orderId", "")));
            case "/code": // the invite page; the QR code holds this page's address
                String link = s.base + "/code?inviterCode=" + q.getOrDefault("inviterCode", "");
                return html("邀请好友", "<div class=p>邀请人：" + esc(q.get("userName")) + "<br>我的邀请码：<b>"
                        + esc(q.get("inviterCode")) + "</b></div><script>var L=" + StandInServer.GSON.toJson(link)
                        + ";</script><button onclick='app().saveQRCode(L)'>保存二维码</button>");
            case "/static/jiangli.html": { // reward details
                StandInServer.Account a = phone.isEmpty() ? null : s.accounts.get(phone);
                StringBuilder b = new StringBuilder(staleCheck(a, phone, q.get("token")));
                for (StandInServer.Service v : a == null ? new ArrayList<StandInServer.Service>() : a.vipServiceList) {
                    if (v.preferId != 0) {
                        b.append("<div class=p>注册奖励：").append(StandInServer.TYPE_NAMES[v.speedId]).append("，有效期至 ")
                                .append(date(v.preferEndTime)).append("</div>");
                    }
                }
                return html("奖励明细", b.indexOf("class=p") < 0 ? b + "<p>暂无奖励记录</p>" : b.toString());
            }
            default:
                return null;
        }
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset='utf-8'><meta name='viewport' content='width=device-width'>"
                + "<style>.p{border:1px solid #ccc;padding:8px;margin:8px 0}button{padding:6px 14px}</style>"
                + "<script>function app(){return window.JavaScriptObject;}</script><title>" + title + "</title></head><body><h3>"
                + title + "</h3>" + body + "</body></html>";
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("'", "&#39;");
    }

    static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
    }

    /** Tells the app, through submitData, that the page's account or token is no longer valid. */
    static String staleCheck(StandInServer.Account a, String phone, String token) {
        if (phone.isEmpty() || a != null && a.token != null && a.token.equals(token)) return "";
        return "<script>app().submitData(" + (a == null ? StandInServer.ERR_PHONE_LOGIN + ",'账号不存在'"
                : StandInServer.ERR_LOGIN_OCCUPY + ",'您的账号已在其他设备登录，请重新登录'") + ");</script>";
    }

    /** The purchase page, with buildCommonUrl's parameters (and speedId to show one service type). */
    static String index(StandInServer s, Map<String, String> q, String phone, String uuid) {
        StandInServer.Account a = phone.isEmpty() ? s.guests.get(uuid) : s.accounts.get(phone);
        long end = a == null ? 0 : StandInServer.vipEnd(a);
        StringBuilder b = new StringBuilder(staleCheck(a, phone, q.get("token")));
        b.append("<div class=p>").append(phone.isEmpty() ? "游客 <a href='javascript:app().notBuy()'>登录</a>" : esc(phone))
                .append(end > StandInServer.now() ? "，会员至 " + date(end) : "，未开通会员")
                .append("<br>网络：<span id=net></span> <a href='javascript:app().notice()'>刷新</a></div>");
        List<StandInServer.Packet> shown = new ArrayList<>();
        for (StandInServer.Packet p : StandInServer.PACKETS) {
            if (q.getOrDefault("speedId", "" + p.speedId).equals("" + p.speedId) && (p.isFree == 0 || !s.claimed(a, uuid, p.goodsId))) {
                b.append("<div class=p>").append(p.packetName).append(" ￥").append(p.payAmt).append("<br>").append(p.description)
                        .append("<br><button data-s=").append(p.speedId).append(" onclick='buy(").append(shown.size())
                        .append(")'>购买</button></div>");
                shown.add(p);
            }
        }
        return html("会员购买", b + "<p id=sel></p><script>var P=" + StandInServer.GSON.toJson(shown)
                + ";var NET={'4G':'4G','1':'4G','WiFi':'WiFi','2':'WiFi'};function $(i){return document.getElementById(i);}"
                + "function networkStatus(o){$('net').innerText=NET[o.status]||'未连接';}"
                + "networkStatus({status:" + StandInServer.GSON.toJson(q.getOrDefault("networkStatus", "")) + "});"
                + "function clearOrder(){$('sel').innerText='';}"
                + "function zigeJiaoyan(o){var b=document.getElementsByTagName('button');for(var i=0;i<b.length;i++){"
                + "var s=b[i].getAttribute('data-s'),v=s=='1'?o.Four:s=='2'?o.WiFi:1;b[i].disabled=v===0;"
                + "b[i].innerText=v===0?'暂不可订购':'购买';}}"
                + "function buy(i){var p=P[i];app().count('buy_'+p.goodsId);$('sel').innerText='已选：'+p.packetName;"
                + "app().buy(JSON.stringify({goodsId:p.goodsId,packetName:p.packetName,price:p.price,goodsAmt:p.payAmt,"
                + "speedId:p.speedId,minutes:p.minutes,type:p.isFree}),p.payAmt);}</script>");
    }

    /** The payment page of an order, and its return page after an outside payment app. */
    static String pay(StandInServer.Order o) {
        if (o == null) return html("订单支付", "<p>订单不存在</p><button onclick=\"app().finishPay(2,'')\">返回</button>");
        StringBuilder b = new StringBuilder("<div class=p>订单号：" + o.id + "<br>商品：");
        for (StandInServer.Packet p : o.goods) b.append(p.packetName).append(" ");
        b.append("<br>金额：￥").append(o.amount).append("<br>支付方式：").append(StandInServer.PAY_TYPES[o.payType])
                .append("<br>状态：").append(o.paid ? "已支付" : "待支付").append("</div>");
        String done = "<button onclick=\"app().finishPay(%d,'" + o.id + "')\">%s</button> ";
        if (o.paid) return html("订单支付", b + String.format(done, 1, "完成"));
        return html("订单支付", b + "<p>请在支付渠道付款后点击“我已完成支付”。</p>" + String.format(done, -1, "我已完成支付")
                + String.format(done, 0, "取消支付") + "<a href='javascript:location.reload()'>刷新</a>");
    }
}
