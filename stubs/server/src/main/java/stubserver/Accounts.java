// Part of a local stand-in for the app's web services: the accounts and their rewards, kept in
// memory from the shipped accounts/accounts.json, and the sessions (a cookie) that sign-in starts.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Keeps the accounts and the session tokens in memory only. The accounts are loaded once from
 * accounts/accounts.json, so any sign-up, loyalty event, lockout or password reset is lost when
 * the server stops. The request entry points are synchronized on this object, so the two maps
 * change one request at a time. Sign-in and sign-up set a random 32-hex-digit SESSIONID cookie
 * mapped to the trimmed, lowercased email, and later calls find their account only through that
 * cookie. Three wrong passwords in a row lock an account until a password reset.
 */
final class Accounts {
    private static final String SESSION_COOKIE = "SESSIONID";
    private static final int MAX_PASSWORD_TRIES = 3;
    private static final String NEW_ACCOUNT_SUBSCRIPTION = "Not Subscribed";
    private static final String PASSWORD_CHARS = "abcdefghjkmnpqrstuvwxyzABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    static final class Account {
        String email;
        String password;
        String firstName;
        String lastName;
        boolean enrolledInLoyalty;
        int pointBalance;
        String subscriptionStatus;
        boolean locked;
        List<String> events = new ArrayList<>();
        /**
         * Gson skips transient fields, so this count is never read from accounts.json and starts
         * at zero each time the server starts.
         */
        transient int failedTries;
    }

    private static final class Rewards {
        List<Tier> tiers;
        int pointsPerReward;
        Map<String, Integer> events;
    }

    private static final class Tier {
        String name;
        int points;
        String subtitle;
        List<String> perks;
    }

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Rewards rewards;
    private final SecureRandom random = new SecureRandom();

    Accounts() {
        JsonObject data = Http.resourceJson("accounts/accounts.json").getAsJsonObject();
        rewards = Http.GSON.fromJson(data.get("rewards"), Rewards.class);
        for (Account account : Http.GSON.fromJson(data.get("accounts"), Account[].class)) {
            accounts.put(key(account.email), account);
        }
    }

    synchronized JsonObject login(Map<String, String> form, HttpExchange exchange) {
        String username = form.get("username");
        String password = form.get("password");
        if (isEmpty(username) || isEmpty(password)) {
            return Api.failed("MissingParameter", "Enter your email and your password.");
        }
        Account account = accounts.get(key(username));
        if (account == null) {
            return accountNotFound(username);
        }
        if (account.locked) {
            return accountLocked();
        }
        if (!account.password.equals(password)) {
            if (++account.failedTries >= MAX_PASSWORD_TRIES) {
                account.locked = true;
                return accountLocked();
            }
            return Api.failed("PasswordInvalid", "That password is not right. Try again, or reset your password.");
        }
        account.failedTries = 0;
        startSession(account, exchange);
        return withAccountInfo(Api.success(), account);
    }

    synchronized JsonObject enrollmentStatus(Map<String, String> form, HttpExchange exchange) {
        Account account = sessionAccount(exchange);
        if (account == null) {
            return notSignedIn();
        }
        JsonObject reply = Api.success();
        reply.add("enrollmentInfo", enrollmentInfo(account));
        return reply;
    }

    synchronized JsonObject enrollLoyalty(Map<String, String> form, HttpExchange exchange) {
        Account account = sessionAccount(exchange);
        if (account == null) {
            return notSignedIn();
        }
        account.enrolledInLoyalty = true;
        return Api.success();
    }

    synchronized JsonObject loyaltyEvent(Map<String, String> form, HttpExchange exchange) {
        Account account = sessionAccount(exchange);
        if (account == null) {
            return notSignedIn();
        }
        if (!key(form.getOrDefault("email", "")).equals(key(account.email))) {
            return Api.failed("AccountMismatch", "The email is not the one of the signed-in account.");
        }
        if (!account.enrolledInLoyalty) {
            return Api.failed("NotEnrolled", "Join the rewards program to earn points.");
        }
        String eventType = form.getOrDefault("eventType", "");
        Integer points = rewards.events.get(eventType);
        if (points == null) {
            return Api.failed("UnknownEventType", "There is no loyalty event \"" + eventType + "\".");
        }
        if (account.events.contains(eventType)) {
            return Api.failed("ApiRecordEvtTypLmt", "This event was already recorded for this account.");
        }
        account.events.add(eventType);
        account.pointBalance += points;
        return Api.success();
    }

    synchronized JsonObject logoff(Map<String, String> form, HttpExchange exchange) {
        endSession(exchange);
        return Api.success();
    }

    synchronized JsonObject create(Map<String, String> form, HttpExchange exchange) {
        String username = form.get("username");
        String password = form.get("password");
        if (isEmpty(username) || isEmpty(password)) {
            return Api.failed("MissingParameter", "Enter your email and a password.");
        }
        if (accounts.containsKey(key(username))) {
            return Api.failed("AccountExists", "An account for " + username + " already exists. Sign in, or reset your password.");
        }
        Account account = new Account();
        account.email = username;
        account.password = password;
        account.firstName = form.getOrDefault("firstName", "");
        account.lastName = form.getOrDefault("lastName", "");
        account.enrolledInLoyalty = "true".equals(form.get("enrollLoyalty"));
        account.subscriptionStatus = NEW_ACCOUNT_SUBSCRIPTION;
        accounts.put(key(username), account);
        startSession(account, exchange);
        return withAccountInfo(Api.success(), account);
    }

    /** Sets a new password, unlocks the account and "mails" the password to the server's output. */
    synchronized JsonObject passwordReset(Map<String, String> form, HttpExchange exchange) {
        String username = form.get("username");
        if (isEmpty(username)) {
            return Api.failed("MissingParameter", "Enter your email.");
        }
        Account account = accounts.get(key(username));
        if (account == null) {
            return accountNotFound(username);
        }
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 10; i++) {
            password.append(PASSWORD_CHARS.charAt(random.nextInt(PASSWORD_CHARS.length())));
        }
        account.password = password.toString();
        account.locked = false;
        account.failedTries = 0;
        System.out.println("Mail to " + account.email + ": your new password is " + account.password);
        return withAccountInfo(Api.success("PasswordSent", "A new password was sent to " + account.email + "."), account);
    }

    /** The account whose session cookie the request carries, or null. */
    synchronized Account sessionAccount(HttpExchange exchange) {
        String email = sessions.get(Http.cookie(exchange, SESSION_COOKIE));
        return email == null ? null : accounts.get(email);
    }

    /** Ends the session the request carries, if any, and clears its cookie. */
    synchronized void endSession(HttpExchange exchange) {
        String token = Http.cookie(exchange, SESSION_COOKIE);
        if (token != null) {
            sessions.remove(token);
            exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=; Path=/; Max-Age=0");
        }
    }

    private void startSession(Account account, HttpExchange exchange) {
        String token = String.format("%032x", new BigInteger(128, random));
        sessions.put(token, key(account.email));
        exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + token + "; Path=/; HttpOnly");
    }

    private JsonObject withAccountInfo(JsonObject reply, Account account) {
        // marked by the points alone, as the app enrols a signed-in account after this reply
        Tier current = tierOf(account.pointBalance);
        JsonArray memberships = new JsonArray();
        for (Tier tier : rewards.tiers) {
            StringBuilder list = new StringBuilder("<ul>");
            for (String perk : tier.perks) {
                list.append("<li>").append(Http.escapeHtml(perk)).append("</li>");
            }
            JsonObject membership = new JsonObject();
            membership.addProperty("title", tier.name);
            membership.addProperty("subtitle", tier.subtitle);
            membership.addProperty("list", list.append("</ul>").toString());
            membership.addProperty("active", tier == current);
            memberships.add(membership);
        }
        reply.addProperty("email", account.email);
        reply.addProperty("firstName", account.firstName);
        reply.addProperty("lastName", account.lastName);
        reply.addProperty("enrolledInLoyalty", account.enrolledInLoyalty);
        reply.add("memberships", memberships);
        return reply;
    }

    private JsonObject enrollmentInfo(Account account) {
        Tier current = currentTier(account);
        int nextTier = account.pointBalance; // at the highest tier nothing is left to earn
        for (Tier tier : rewards.tiers) {
            if (tier.points > account.pointBalance) {
                nextTier = tier.points;
                break;
            }
        }
        JsonObject info = new JsonObject();
        info.addProperty("status", account.enrolledInLoyalty ? "Enrolled" : "Not Enrolled");
        info.addProperty("pointBalance", account.pointBalance);
        info.addProperty("membershipTier", current == null ? null : current.name);
        info.addProperty("subscriptionStatus", account.subscriptionStatus);
        info.addProperty("highestAvailableTier", rewards.tiers.get(rewards.tiers.size() - 1).name);
        info.addProperty("nextTier", nextTier);
        info.addProperty("numberOfRewardsAvailable", account.enrolledInLoyalty ? account.pointBalance / rewards.pointsPerReward : 0);
        return info;
    }

    /** The tier of the account's balance; null when not enrolled. */
    private Tier currentTier(Account account) {
        return account.enrolledInLoyalty ? tierOf(account.pointBalance) : null;
    }

    /** The highest tier the points reach (tiers are listed lowest first), or null. */
    private Tier tierOf(int points) {
        Tier current = null;
        for (Tier tier : rewards.tiers) {
            if (tier.points <= points) {
                current = tier;
            }
        }
        return current;
    }

    private static JsonObject accountNotFound(String username) {
        return Api.failed("AccountNotFound", "There is no account for " + username + ". Check the email, or create an account.");
    }

    private static JsonObject accountLocked() {
        return Api.failed("AccountLocked", "This account is locked after too many wrong passwords. To unlock it, reset your password.");
    }

    private static JsonObject notSignedIn() {
        return Api.failed("NotSignedIn", "You are not signed in. Please sign in again.");
    }

    private static String key(String email) {
        return email.trim().toLowerCase(Locale.ROOT);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
