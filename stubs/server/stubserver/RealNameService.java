// Stand-in for the real-name (identity verification and anti-addiction) server that
// BranelinSDKRealNameManager talks to under HttpUtil.baseUrl. It is not the real identity service:
// it checks a resident ID card only by its own form (GB 11643 check digit, a real birth date), keeps
// card bindings, failed tries, monthly payments and daily online time per device in memory, and
// computes every answer from them. StubServer registers it under PREFIX.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.Period;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.HashMap;
import java.util.Map;

public class RealNameService {

    public static final String PREFIX = "/realname/";

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_DIGITS = "10X98765432";
    private static final DateTimeFormatter BIRTH_DATE =
            DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT);
    private static final int MAX_FAILED_TRIES = 5;
    private static final long UNBOUND_DAY_LIMIT_MS = 60 * 60 * 1000L;
    private static final long MINOR_DAY_LIMIT_MS = 90 * 60 * 1000L;

    private final Map<String, String> cardOfDevice = new HashMap<>();
    private final Map<String, String> deviceOfCard = new HashMap<>();
    private final Map<String, Integer> failedTries = new HashMap<>();
    private final Map<String, Integer> paidInMonth = new HashMap<>();
    private final Map<String, Long> onlineInDay = new HashMap<>();

    /** Adds the real-name endpoints under PREFIX; each call starts with empty records. */
    public static void register(HttpServer server) {
        RealNameService service = new RealNameService();
        server.createContext(PREFIX, service::handle);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = query(exchange.getRequestURI().getRawQuery());
        String puid = q.getOrDefault("puid", "");
        String answer;
        int httpCode = 200;
        try {
            switch (exchange.getRequestURI().getPath().substring(PREFIX.length())) {
                case "authenticate":
                    answer = authenticate(puid, q.get("name"), q.get("card"));
                    break;
                case "query":
                    answer = queryInfo(puid);
                    break;
                case "paid_amount":
                    answer = paidAmount(puid, Integer.parseInt(q.get("amount")));
                    break;
                case "heartbeat":
                    answer = heartbeat(puid, Long.parseLong(q.get("time")));
                    break;
                default:
                    answer = "{}";
                    httpCode = 404;
            }
        } catch (NumberFormatException e) {
            answer = "{}";
            httpCode = 400;
        }
        StubServer.answer(exchange, httpCode, answer);
    }

    private String authenticate(String puid, String name, String card) {
        if (failedTries.getOrDefault(puid, 0) >= MAX_FAILED_TRIES) {
            return answer(5027, "too many failed tries", "{}");
        }
        card = card == null ? "" : card.toUpperCase();
        String birthday = birthday(card);
        String bound = deviceOfCard.get(card);
        String answer;
        if (birthday == null) {
            answer = answer(5034, "illegal id card", "{}");
        } else if (name == null || name.trim().isEmpty()) {
            answer = answer(5023, "verification failed", "{}");
        } else if (bound != null && !bound.equals(puid)) {
            answer = answer(5031, "id card bound to another device", birthdayData(birthday));
        } else {
            String oldCard = cardOfDevice.put(puid, card);
            if (oldCard != null) {
                deviceOfCard.remove(oldCard);
            }
            deviceOfCard.put(card, puid);
            return answer(0, "ok", birthdayData(birthday));
        }
        failedTries.merge(puid, 1, Integer::sum);
        return answer;
    }

    private String queryInfo(String puid) {
        String card = cardOfDevice.get(puid);
        return card == null ? answer(5024, "not authenticated", "{}") : answer(0, "ok", birthdayData(birthday(card)));
    }

    private String paidAmount(String puid, int amount) {
        String month = puid + " " + YearMonth.now();
        int total = paidInMonth.getOrDefault(month, 0);
        String card = cardOfDevice.get(puid);
        int age = card == null ? -1 : age(card);
        String status = "NORMAL";
        if (age < 8) {
            status = "FORBIDDEN_USER_UNDER_EIGHT";
        } else if (age < 18) {
            int onceLimit = age < 16 ? 50 : 100;
            int monthLimit = age < 16 ? 200 : 400;
            if (amount > onceLimit) {
                status = "FORBIDDEN_ONCE_EXCEED_LIMIT";
            } else if (total + amount > monthLimit) {
                status = "FORBIDDEN_AMOUNT_EXCEED_LIMIT";
            }
        }
        if (status.equals("NORMAL")) {
            total += amount;
            paidInMonth.put(month, total);
        }
        return answer(0, "ok", "{\"amount\":" + total + ",\"status\":\"" + status + "\"}");
    }

    private String heartbeat(String puid, long timeMs) {
        long total = onlineInDay.merge(puid + " " + LocalDate.now(), Math.max(0, timeMs), Long::sum);
        String card = cardOfDevice.get(puid);
        long limit = card == null ? UNBOUND_DAY_LIMIT_MS : age(card) < 18 ? MINOR_DAY_LIMIT_MS : Long.MAX_VALUE;
        boolean control = total > limit;
        return answer(control ? 5025 : 0, control ? "addiction control" : "ok", "{\"onlineMs\":" + total + "}");
    }

    /** The birth date "yyyy-MM-dd" of an 18-character resident ID, or null if the ID is not valid. */
    static String birthday(String card) {
        if (!card.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (card.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_DIGITS.charAt(sum % 11) != card.charAt(17)) {
            return null;
        }
        try {
            LocalDate date = LocalDate.parse(card.substring(6, 14), BIRTH_DATE);
            return date.isAfter(LocalDate.now()) ? null : date.toString();
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private static int age(String card) {
        return Period.between(LocalDate.parse(birthday(card)), LocalDate.now()).getYears();
    }

    private static String birthdayData(String birthday) {
        return "{\"birthday\":\"" + birthday + "\"}";
    }

    private static String answer(int code, String msg, String data) {
        return "{\"state\":{\"code\":" + code + ",\"msg\":\"" + msg + "\"},\"data\":" + data + "}";
    }

    private static Map<String, String> query(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery == null) {
            return params;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }
}
