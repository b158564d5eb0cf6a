// Test-side stand-in for the ID and point service the app signs in to (a sign-in service: a plain
// stand-in, not a rebuild). Its member table is {standin.data}/members.json. Each API call answers for
// the member its login cookie names (spsp or g_smt_spsp2, the cookies the app keeps from the sign-in
// page), in the app's format {"common":{"result_code":..},"data":{..}}:
//   /cgi7m/v3_0/getdpointinf  point balance (data.d_pt_info.total_d_pt)
//   /cgi7m/id/getusrinf       the objects asked for: membercontractinfoobject.member_wifi_contract,
//                             iraccountinfoobject.dcmid
//   /cgi7m/id/getrtpass       a fresh route password (data.routeauthpswd) and route cookie
//                             (Set-Cookie g_smt_ssk_routeauthinf)
//   /cgi7m/getmemberpwd       the member Wi-Fi password (data.member_wifi_pwd), only with the route
//                             password and cookie issued last to that member
// A call whose cookies name no member gets errors.notSignedIn as its result code, a wrong route
// password or cookie errors.routeMismatch.
// Sign-in pages: a page file (www/) whose form POSTs "id" and "password" back to the page's URL signs
// the member in: Set-Cookie spsp and g_smt_spsp2, then a redirect to the query's "next" path (same host)
// or to the page itself; wrong credentials get the page again with 401.
// Pages for signed-in members (members.json "signInPages": path -> its sign-in page's path): a GET
// without a member's login cookie is sent to the sign-in page (its "next" = the page asked for); with
// one, to the query's "next" path if it has one, else the page file is served.
package com.melvovio.kaigaidpoint.standin;

import com.melvovio.kaigaidpoint.standin.StandInServer.Call;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class IdService implements StandInServer.Service {
    private static final String OK = "200";
    private static final String[] LOGIN_COOKIES = {"spsp", "g_smt_spsp2"};
    private static final String ROUTE_COOKIE = "g_smt_ssk_routeauthinf";
    /** member id -> {route password, route cookie} issued by getrtpass */
    private static final Map<String, String[]> ROUTES = new ConcurrentHashMap<>();

    /** Fills data for the member and returns the result code. */
    private interface Answer {
        String fill(Call call, JSONObject member, JSONObject data, JSONObject errors) throws JSONException;
    }

    @Override
    public boolean handle(Call call) throws IOException, JSONException {
        switch (call.path) {
            case "/cgi7m/v3_0/getdpointinf":
                answer(call, IdService::balance);
                return true;
            case "/cgi7m/id/getusrinf":
                answer(call, IdService::userInfo);
                return true;
            case "/cgi7m/id/getrtpass":
                answer(call, IdService::routePassword);
                return true;
            case "/cgi7m/getmemberpwd":
                answer(call, IdService::memberWifiPassword);
                return true;
            default:
                break;
        }
        if (call.method.equals("GET") && memberPage(call)) {
            return true;
        }
        if (call.method.equals("POST")) {
            Path page = call.wwwFile();
            Map<String, String> form = call.form();
            if (page != null && form.containsKey("id") && form.containsKey("password")) {
                signIn(call, page, form);
                return true;
            }
        }
        return false;
    }

    private static void answer(Call call, Answer answer) throws IOException, JSONException {
        JSONObject table = StandInServer.readJson("members.json");
        JSONObject errors = table.getJSONObject("errors");
        JSONObject member = member(call.cookies(), table.getJSONArray("members"));
        JSONObject data = new JSONObject();
        String code = member == null ? errors.getString("notSignedIn") : answer.fill(call, member, data, errors);
        JSONObject result = new JSONObject().put("common", new JSONObject().put("result_code", code));
        if (OK.equals(code)) {
            result.put("data", data);
        }
        call.json(200, result);
    }

    /** The member one of whose login cookies the request carries, or null. */
    static JSONObject member(Map<String, String> cookies, JSONArray members) throws JSONException {
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            for (String name : LOGIN_COOKIES) {
                String value = member.optString(name);
                if (!value.isEmpty() && value.equals(cookies.get(name))) {
                    return member;
                }
            }
        }
        return null;
    }

    private static String balance(Call call, JSONObject member, JSONObject data, JSONObject errors) throws JSONException {
        data.put("d_pt_info", new JSONObject().put("total_d_pt", member.getString("total_d_pt")));
        return OK;
    }

    private static String userInfo(Call call, JSONObject member, JSONObject data, JSONObject errors) throws JSONException {
        JSONObject request = call.jsonBody();
        if ("1".equals(request.optString("membercontractinfoobject"))) {
            data.put("membercontractinfoobject",
                    new JSONObject().put("member_wifi_contract", member.getInt("member_wifi_contract")));
        }
        if ("1".equals(request.optString("iraccountinfoobject"))) {
            data.put("iraccountinfoobject", new JSONObject().put("dcmid", member.getString("dcmid")));
        }
        return OK;
    }

    private static String routePassword(Call call, JSONObject member, JSONObject data, JSONObject errors) throws JSONException {
        String[] route = {StandInServer.token(), StandInServer.token()};
        ROUTES.put(member.getString("id"), route);
        call.setCookie(ROUTE_COOKIE, route[1]);
        data.put("routeauthpswd", route[0]);
        return OK;
    }

    private static String memberWifiPassword(Call call, JSONObject member, JSONObject data, JSONObject errors) throws JSONException {
        String[] route = ROUTES.get(member.getString("id"));
        if (route == null || !route[0].equals(call.jsonBody().optString("routeauthpswd"))
                || !route[1].equals(call.cookies().get(ROUTE_COOKIE))) {
            return errors.getString("routeMismatch");
        }
        data.put("member_wifi_pwd", member.getString("member_wifi_pwd"));
        return OK;
    }

    private static boolean memberPage(Call call) throws IOException, JSONException {
        if (!Files.isRegularFile(StandInServer.dataRoot().resolve("members.json"))) {
            return false;
        }
        JSONObject table = StandInServer.readJson("members.json");
        JSONObject pages = table.optJSONObject("signInPages");
        String signInPage = pages == null ? "" : pages.optString(call.path);
        if (signInPage.isEmpty()) {
            return false;
        }
        if (member(call.cookies(), table.getJSONArray("members")) == null) {
            call.redirect(signInPage + "?next=" + URLEncoder.encode(call.exchange.getRequestURI().toString(), StandardCharsets.UTF_8));
            return true;
        }
        String next = localPath(call);
        if (next != null) {
            call.redirect(next);
            return true;
        }
        return false;
    }

    /** The query's "next" if it is a path on this host, else null. */
    private static String localPath(Call call) {
        String next = call.query.get("next");
        return next != null && next.startsWith("/") && !next.startsWith("//") ? next : null;
    }

    private static void signIn(Call call, Path page, Map<String, String> form) throws IOException, JSONException {
        JSONArray members = StandInServer.readJson("members.json").getJSONArray("members");
        for (int i = 0; i < members.length(); i++) {
            JSONObject member = members.getJSONObject(i);
            if (member.getString("id").equals(form.get("id")) && member.getString("password").equals(form.get("password"))) {
                for (String name : LOGIN_COOKIES) {
                    call.setCookie(name, member.getString(name));
                }
                String next = localPath(call);
                call.redirect(next != null ? next : call.exchange.getRequestURI().toString());
                return;
            }
        }
        call.send(401, "text/html; charset=UTF-8", Files.readAllBytes(page), false);
    }
}
