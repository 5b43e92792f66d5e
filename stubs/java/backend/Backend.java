// Stand-in that replaces the app's PHP backend (/app/index.php/andapp/<endpoint>), which is not available.
// This file holds the in-memory data and one piece of code per endpoint; BackendServer does the HTTP.
// Request fields and reply shapes follow what the app sends and reads (see the app's AndroidNetworking calls).
package backend;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/** Users, friendships, goals, habits, their check-ins and the uploaded pictures, all in memory. */
final class Backend {
    /** What the app reads as "no date" (it replaces anything containing "0000-"). */
    static final String NO_DATE = "0000-00-00 00:00:00";

    static final class User { int id; String firstname, lastname, email, password, phoneno, profilePic = "", token = ""; }
    static final class Friendship { int id, user1, user2; boolean accepted; }
    /** A goal; pending = launched for its owner by requestedBy and not yet accepted. */
    static final class Goal {
        int id, owner, requestedBy, remState, priority; boolean pending;
        String name, desc, category, start, end, target, remTime; List<String> sharedWith, remDays;
    }
    static final class GoalCheckin { int id, goal; String date, amount, comment, addedOn; }
    /** A habit; pending as for goals, archived by archive_habit. */
    static final class Habit {
        int id, owner, requestedBy, freqPerWeek, remState, priority; boolean pending, archived;
        String name, desc, category, freqType, remTime; List<String> freqDays, sharedWith, remDays;
    }
    static final class HabitCheckin { int id, habit; String date, status, comment, addedOn; }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Friendship> friendships = new LinkedHashMap<>();
    private final Map<Integer, Goal> goals = new LinkedHashMap<>();
    private final Map<Integer, GoalCheckin> goalCheckins = new LinkedHashMap<>();
    private final Map<Integer, Habit> habits = new LinkedHashMap<>();
    private final Map<Integer, HabitCheckin> habitCheckins = new LinkedHashMap<>();
    /** Uploaded pictures by file name, served at /uploads/<name>. */
    final Map<String, byte[]> uploads = new HashMap<>();
    private int lastId;

    /** The form fields of one request. */
    static final class Form {
        final Map<String, String> fields;
        Form(Map<String, String> fields) { this.fields = fields; }
        String s(String key) { return fields.getOrDefault(key, ""); }
        int i(String key) { return Integer.parseInt(s(key).trim()); }
        /** A bracketed list such as "[3, 7]" or "[]". */
        List<String> list(String key) {
            String v = s(key).trim();
            if (v.startsWith("[") && v.endsWith("]")) v = v.substring(1, v.length() - 1);
            return Arrays.stream(v.split(",")).map(String::trim).filter(x -> !x.isEmpty())
                    .collect(Collectors.toCollection(ArrayList::new));
        }
    }

    static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int k = 0; k < keysAndValues.length; k += 2) m.put((String) keysAndValues[k], keysAndValues[k + 1]);
        return m;
    }

    static Map<String, Object> ok(Object... keysAndValues) {
        Map<String, Object> m = obj("success", 1);
        m.putAll(obj(keysAndValues));
        return m;
    }

    static Map<String, Object> fail(Object... keysAndValues) {
        Map<String, Object> m = obj("success", 0);
        m.putAll(obj(keysAndValues));
        return m;
    }

    /** Runs one endpoint; files holds multipart file contents by file name. Null for an unknown endpoint. */
    Map<String, Object> call(String endpoint, Form f, Map<String, byte[]> files) {
        int me = f.fields.containsKey("user_id") ? f.i("user_id") : 0;
        User u = users.get(me);
        switch (endpoint) {
            // ---- account
            case "register_user": {
                if (f.s("email").trim().isEmpty() || byEmail(f.s("email")) != null) return fail();
                User n = new User();
                n.id = ++lastId;
                n.firstname = f.s("firstname"); n.lastname = f.s("lastname"); n.email = f.s("email").trim();
                n.password = f.s("password"); n.phoneno = f.s("phoneno");
                users.put(n.id, n);
                return ok("user_id", n.id);
            }
            case "login_user": {
                User l = byEmail(f.s("email"));
                if (l == null || !l.password.equals(f.s("password"))) return fail();
                return ok("user_id", l.id, "firstname", l.firstname, "lastname", l.lastname, "email", l.email,
                        "phoneno", l.phoneno, "profile_pic", l.profilePic);
            }
            case "add_push_token":
                if (u == null) return fail();
                u.token = f.s("token");
                return ok();
            case "forgot_password": // no mail is sent; success tells whether the address is known
                return byEmail(f.s("email")) != null ? ok() : fail();
            case "change_password":
                if (u == null || !u.password.equals(f.s("c_password"))) return fail("message", "Current password is wrong");
                u.password = f.s("n_password");
                return ok();
            case "edit_profile":
                if (u == null) return fail();
                u.firstname = f.s("firstname"); u.lastname = f.s("lastname"); u.phoneno = f.s("phoneno");
                return ok();
            case "upload_profilepic": {
                String name = f.s("profile_pic");
                if (u == null || !files.containsKey(name)) return fail();
                uploads.put(name, files.get(name));
                u.profilePic = name;
                return ok();
            }

            // ---- friends
            case "find_friend": {
                User found = byEmail(f.s("email"));
                if (found == null) return fail();
                return ok("results", List.of(obj("user_id", found.id, "firstname", found.firstname,
                        "lastname", found.lastname, "email", found.email)));
            }
            case "add_friend": {
                int a = f.i("user1"), b = f.i("user2");
                if (!users.containsKey(a) || !users.containsKey(b) || a == b || friendship(a, b) != null) return fail();
                addFriendship(a, b);
                return ok();
            }
            case "send_invite": // no mail is sent
                return u != null && !f.s("email").trim().isEmpty() ? ok() : fail();
            case "get_friend_requests":
                return ok("friends", friendEntries(me, fr -> !fr.accepted && fr.user2 == me));
            case "get_user_friends":
                return ok("friends", friendEntries(me, fr -> fr.accepted && (fr.user1 == me || fr.user2 == me)));
            case "get_sent_friend_requests":
                return ok("friends", friendEntries(me, fr -> !fr.accepted && fr.user1 == me));
            case "accept_request": {
                Friendship fr = friendships.get(f.i("req_id"));
                if (fr == null) return fail();
                fr.accepted = true;
                return ok();
            }
            case "reject_request":
            case "delete_friend_request":
                return friendships.remove(f.i("req_id")) != null ? ok() : fail();
            case "get_contacts_new": {
                List<String> numbers = f.list("mycontacts").stream().map(Backend::digits).collect(Collectors.toList());
                List<Object> found = new ArrayList<>();
                for (User c : users.values()) {
                    if (digits(c.phoneno).isEmpty() || !numbers.contains(digits(c.phoneno))) continue;
                    Friendship fr = friendship(me, c.id);
                    found.add(obj("user_id", c.id, "firstname", c.firstname, "lastname", c.lastname,
                            "profile_pic", c.profilePic, "is_friend", fr != null && fr.accepted ? 1 : 0));
                }
                return ok("users", found);
            }
            case "invite_contacts": // a friend request to each picked user
                if (u == null) return fail();
                for (String id : f.list("invitecontacts")) {
                    int other = Integer.parseInt(id);
                    if (users.containsKey(other) && other != me && friendship(me, other) == null) addFriendship(me, other);
                }
                return ok();

            // ---- goals and habits launched for me by a friend
            case "get_habits_requests":
                return ok("habits", habits.values().stream().filter(h -> h.pending && h.owner == me).map(h -> {
                    User by = users.get(h.requestedBy);
                    return obj("habit_id", h.id, "habit_name", h.name, "habit_desc", h.desc, "habit_category", h.category,
                            "firstname", by.firstname, "lastname", by.lastname);
                }).collect(Collectors.toList()));
            case "accept_habit_request": {
                Habit h = habits.get(f.i("habit_id"));
                if (h == null || !h.pending) return fail();
                h.pending = false;
                return ok();
            }
            case "reject_habit_request": {
                Habit h = habits.get(f.i("habit_id"));
                if (h == null || !h.pending) return fail();
                habits.remove(h.id);
                habitCheckins.values().removeIf(c -> c.habit == h.id);
                return ok();
            }
            case "get_goals_requests":
                return ok("goals", goals.values().stream().filter(g -> g.pending && g.owner == me).map(g -> {
                    User by = users.get(g.requestedBy);
                    return obj("goal_id", g.id, "goal_name", g.name, "goal_desc", g.desc, "goal_category", g.category,
                            "goal_startdate", g.start, "goal_enddate", g.end, "goal_target", g.target,
                            "firstname", by.firstname, "lastname", by.lastname);
                }).collect(Collectors.toList()));
            case "accept_goal_request": {
                Goal g = goals.get(f.i("goal_id"));
                if (g == null || !g.pending) return fail();
                g.pending = false;
                return ok();
            }
            case "reject_goal_request": {
                Goal g = goals.get(f.i("goal_id"));
                if (g == null || !g.pending) return fail();
                goals.remove(g.id);
                goalCheckins.values().removeIf(c -> c.goal == g.id);
                return ok();
            }

            // ---- goals (archived = end date has passed)
            case "get_goals":
                return ok("goals", goalList(g -> g.owner == me && !archived(g)));
            case "get_archived_goals":
                return ok("goals", goalList(g -> g.owner == me && archived(g)));
            case "get_goals_friend": {
                int friend = f.i("friend_id");
                return ok("goals", goalList(g -> g.owner == friend && !archived(g) && g.sharedWith.contains("" + me)));
            }
            case "add_goal": {
                if (u == null) return fail();
                int insertId = 0;
                if (f.i("goal_type") == 0) {
                    insertId = newGoal(f, me, 0).id;
                } else { // launched for friends: each gets a request
                    for (String id : f.list("goal_select_friends"))
                        if (users.containsKey(Integer.parseInt(id))) insertId = newGoal(f, Integer.parseInt(id), me).id;
                }
                return ok("insertid", insertId);
            }
            case "edit_goal": {
                Goal g = goals.get(f.i("goal_id"));
                if (g == null) return fail();
                fillGoal(g, f);
                return ok();
            }
            case "startover_goal": {
                Goal g = goals.get(f.i("goal_id"));
                if (g == null) return fail();
                goalCheckins.values().removeIf(c -> c.goal == g.id);
                return ok();
            }
            case "delete_goal": {
                Goal g = goals.remove(f.i("goal_id"));
                if (g == null) return fail();
                goalCheckins.values().removeIf(c -> c.goal == g.id);
                return ok();
            }
            case "goal_shared_with": {
                Goal g = goals.get(f.i("goal_id"));
                return g == null ? fail() : ok("shared_with", sharedWith(g.sharedWith));
            }

            // ---- goal check-ins
            case "check_goal_checkin": {
                GoalCheckin c = goalCheckin(f.i("goal_id"), f.s("goal_date"));
                return c == null ? fail() : ok("checkin", obj("goal_amount", c.amount, "goal_comment", c.comment));
            }
            case "get_checkin_list": {
                int goal = f.i("goal_id");
                if (!goals.containsKey(goal)) return fail();
                return ok("checkin", goalCheckins.values().stream().filter(c -> c.goal == goal)
                        .sorted(Comparator.comparing((GoalCheckin c) -> c.date).reversed())
                        .map(c -> obj("entry_id", c.id, "goal_amount", c.amount, "goal_comment", c.comment,
                                "goal_entry_date", c.date))
                        .collect(Collectors.toList()));
            }
            case "add_goal_checkin": { // one check-in per goal and date: a second one replaces it
                Goal g = goals.get(f.i("goal_id"));
                String amount = number(f.s("goal_amount"));
                if (g == null) return fail();
                GoalCheckin c = goalCheckin(g.id, f.s("goal_entry_date"));
                if (c == null) {
                    c = new GoalCheckin();
                    c.id = ++lastId; c.goal = g.id; c.date = f.s("goal_entry_date");
                    goalCheckins.put(c.id, c);
                }
                c.amount = amount; c.comment = f.s("goal_comment"); c.addedOn = now();
                return ok();
            }
            case "edit_goal_checkin": {
                GoalCheckin c = goalCheckins.get(f.i("entry_id"));
                String amount = number(f.s("goal_amount"));
                if (c == null) return fail();
                c.amount = amount; c.comment = f.s("goal_comment");
                return ok();
            }
            case "clear_goal_checkin":
                return goalCheckins.remove(f.i("entry_id")) != null ? ok() : fail();

            // ---- habits
            case "get_habits":
                return ok("habits", habitList(h -> h.owner == me && !h.archived, f.s("startdate"), f.s("enddate")));
            case "get_archived_habits":
                return ok("habits", habitList(h -> h.owner == me && h.archived, f.s("startdate"), f.s("enddate")));
            case "get_habits_friend": {
                int friend = f.i("friend_id");
                return ok("habits", habitList(h -> h.owner == friend && !h.archived && h.sharedWith.contains("" + me),
                        f.s("startdate"), f.s("enddate")));
            }
            case "add_habit": {
                if (u == null) return fail();
                int insertId = 0;
                if (f.i("habit_type") == 0) {
                    insertId = newHabit(f, me, 0).id;
                } else { // launched for friends: each gets a request
                    for (String id : f.list("habit_select_friends"))
                        if (users.containsKey(Integer.parseInt(id))) insertId = newHabit(f, Integer.parseInt(id), me).id;
                }
                return ok("insertid", insertId);
            }
            case "edit_habit": {
                Habit h = habits.get(f.i("habit_id"));
                if (h == null) return fail();
                fillHabit(h, f);
                return ok();
            }
            case "startover_habit": {
                Habit h = habits.get(f.i("habit_id"));
                if (h == null) return fail();
                habitCheckins.values().removeIf(c -> c.habit == h.id);
                return ok();
            }
            case "archive_habit": {
                Habit h = habits.get(f.i("habit_id"));
                if (h == null) return fail();
                h.archived = true;
                return ok();
            }
            case "delete_habit": {
                Habit h = habits.remove(f.i("habit_id"));
                if (h == null) return fail();
                habitCheckins.values().removeIf(c -> c.habit == h.id);
                return ok();
            }
            case "habit_shared_with": {
                Habit h = habits.get(f.i("habit_id"));
                return h == null ? fail() : ok("shared_with", sharedWith(h.sharedWith));
            }

            // ---- habit check-ins: status "0" success, "1" fail, "2" skip, "4" comment only; "3" clears the day
            case "add_checkin": {
                Habit h = habits.get(f.i("habit_id"));
                String status = f.s("habit_status"), date = f.s("habit_entry_date");
                if (h == null || !List.of("0", "1", "2", "3", "4").contains(status)) return fail();
                HabitCheckin c = habitCheckin(h.id, date);
                if (status.equals("3")) {
                    if (c != null) habitCheckins.remove(c.id);
                    return ok();
                }
                if (c == null) {
                    c = new HabitCheckin();
                    c.id = ++lastId; c.habit = h.id; c.date = date;
                    habitCheckins.put(c.id, c);
                }
                c.status = status; c.comment = f.s("habit_comment"); c.addedOn = now();
                return ok();
            }
            case "get_single_checkin": {
                HabitCheckin c = habitCheckin(f.i("habit_id"), f.s("habit_entry_date"));
                return c == null ? fail() : ok("checkin", obj("habit_status", c.status, "habit_comment", c.comment));
            }
            case "get_checkins": {
                Habit h = habits.get(f.i("habit_id"));
                return h == null ? fail() : ok("checkins", habitCheckins(h.id, f.s("start_date"), f.s("end_date")));
            }
            default:
                return null;
        }
    }

    // ---- users and friendships

    private User byEmail(String email) {
        return users.values().stream().filter(x -> x.email.equalsIgnoreCase(email.trim())).findFirst().orElse(null);
    }

    private Friendship friendship(int a, int b) {
        return friendships.values().stream()
                .filter(fr -> (fr.user1 == a && fr.user2 == b) || (fr.user1 == b && fr.user2 == a))
                .findFirst().orElse(null);
    }

    private void addFriendship(int from, int to) {
        Friendship fr = new Friendship();
        fr.id = ++lastId; fr.user1 = from; fr.user2 = to;
        friendships.put(fr.id, fr);
    }

    /** Friendship rows as the app reads them; lastcheck* and *_shared are about the other person of the row. */
    private List<Object> friendEntries(int me, Predicate<Friendship> which) {
        List<Object> list = new ArrayList<>();
        for (Friendship fr : friendships.values()) {
            if (!which.test(fr)) continue;
            User a = users.get(fr.user1), b = users.get(fr.user2);
            int other = fr.user1 == me ? fr.user2 : fr.user1;
            long goalsShared = goals.values().stream().filter(g -> !g.pending && sharedBetween(g.owner, g.sharedWith, a, b)).count();
            long habitsShared = habits.values().stream().filter(h -> !h.pending && sharedBetween(h.owner, h.sharedWith, a, b)).count();
            String lastHabit = habitCheckins.values().stream().filter(c -> habits.get(c.habit).owner == other)
                    .map(c -> c.addedOn).max(String::compareTo).orElse(NO_DATE);
            String lastGoal = goalCheckins.values().stream().filter(c -> goals.get(c.goal).owner == other)
                    .map(c -> c.addedOn).max(String::compareTo).orElse(NO_DATE);
            list.add(obj("id", fr.id, "user1", a.id, "user2", b.id,
                    "u1_firstname", a.firstname, "u1_lastname", a.lastname,
                    "u2_firstname", b.firstname, "u2_lastname", b.lastname,
                    "request_accepted", fr.accepted ? 1 : 0,
                    "u1_profile_pic", a.profilePic, "u2_profile_pic", b.profilePic,
                    "lastcheckin", lastHabit, "lastcheckgoal", lastGoal,
                    "goals_shared", goalsShared, "habits_shared", habitsShared,
                    "u1_email", a.email, "u2_email", b.email));
        }
        return list;
    }

    private static boolean sharedBetween(int owner, List<String> sharedWith, User a, User b) {
        return (owner == a.id && sharedWith.contains("" + b.id)) || (owner == b.id && sharedWith.contains("" + a.id));
    }

    private List<Object> sharedWith(List<String> ids) {
        return ids.stream().map(id -> users.get(Integer.parseInt(id))).filter(x -> x != null)
                .map(x -> obj("user_id", x.id, "firstname", x.firstname, "lastname", x.lastname,
                        "profile_pic", x.profilePic, "email", x.email))
                .collect(Collectors.toList());
    }

    // ---- goals

    private Goal newGoal(Form f, int owner, int requestedBy) {
        Goal g = new Goal();
        fillGoal(g, f);
        g.priority = f.i("goal_priority");
        g.id = ++lastId; g.owner = owner; g.requestedBy = requestedBy; g.pending = requestedBy != 0;
        goals.put(g.id, g);
        return g;
    }

    /** The fields that add_goal and edit_goal both send. */
    private static void fillGoal(Goal g, Form f) {
        String target = number(f.s("goal_target"));
        int remState = f.i("goal_rem_state");
        g.name = f.s("goal_name"); g.desc = f.s("goal_desc"); g.category = f.s("goal_category");
        g.start = f.s("goal_startdate"); g.end = f.s("goal_enddate"); g.target = target;
        g.sharedWith = f.list("shared_with"); g.remState = remState; g.remTime = f.s("goal_rem_time");
        g.remDays = f.list("goal_rem_days");
    }

    private static boolean archived(Goal g) {
        return g.end.compareTo(LocalDate.now().toString()) < 0;
    }

    private List<Object> goalList(Predicate<Goal> which) {
        List<Object> list = new ArrayList<>();
        for (Goal g : goals.values()) {
            if (g.pending || !which.test(g)) continue;
            BigDecimal progress = BigDecimal.ZERO;
            String last = NO_DATE;
            for (GoalCheckin c : goalCheckins.values()) {
                if (c.goal != g.id) continue;
                progress = progress.add(new BigDecimal(c.amount));
                if (last.equals(NO_DATE) || c.addedOn.compareTo(last) > 0) last = c.addedOn;
            }
            list.add(obj("goal_id", g.id, "goal_name", g.name, "goal_desc", g.desc, "goal_category", g.category,
                    "goal_startdate", g.start, "goal_enddate", g.end, "goal_target", g.target,
                    "current_progress", progress.toPlainString(), "shared_with", bracket(g.sharedWith),
                    "goal_rem_state", g.remState, "goal_rem_time", g.remTime, "goal_rem_days", bracket(g.remDays),
                    "goal_priority", g.priority, "entry_added_on_column", last));
        }
        return list;
    }

    private GoalCheckin goalCheckin(int goal, String date) {
        return goalCheckins.values().stream().filter(c -> c.goal == goal && c.date.equals(date)).findFirst().orElse(null);
    }

    // ---- habits

    private Habit newHabit(Form f, int owner, int requestedBy) {
        Habit h = new Habit();
        fillHabit(h, f);
        h.priority = f.i("habit_priority");
        h.id = ++lastId; h.owner = owner; h.requestedBy = requestedBy; h.pending = requestedBy != 0;
        habits.put(h.id, h);
        return h;
    }

    /** The fields that add_habit and edit_habit both send. */
    private static void fillHabit(Habit h, Form f) {
        int perWeek = f.i("freq_per_week"), remState = f.i("habit_rem_state");
        h.name = f.s("habit_name"); h.desc = f.s("habit_desc"); h.category = f.s("habit_category");
        h.freqType = f.s("freq_type"); h.freqDays = f.list("freq_specific_days"); h.freqPerWeek = perWeek;
        h.sharedWith = f.list("shared_with"); h.remState = remState; h.remTime = f.s("habit_rem_time");
        h.remDays = f.list("habit_rem_days");
    }

    /** Habits as the app reads them, each with its check-ins from..to (YYYY-MM-DD, inclusive). */
    private List<Object> habitList(Predicate<Habit> which, String from, String to) {
        return habits.values().stream().filter(h -> !h.pending && which.test(h))
                .map(h -> obj("habit_id", h.id, "habit_name", h.name, "habit_desc", h.desc, "habit_category", h.category,
                        "freq_type", h.freqType, "freq_specific_days", bracket(h.freqDays), "freq_per_week", h.freqPerWeek,
                        "shared_with", bracket(h.sharedWith), "habit_rem_state", h.remState, "habit_rem_time", h.remTime,
                        "habit_rem_days", bracket(h.remDays), "habit_status", h.archived ? 1 : 0,
                        "habit_accept_status", 1, "checkins", habitCheckins(h.id, from, to), "habit_priority", h.priority))
                .collect(Collectors.toList());
    }

    private List<Object> habitCheckins(int habit, String from, String to) {
        return habitCheckins.values().stream()
                .filter(c -> c.habit == habit && c.date.compareTo(from) >= 0 && (to.isEmpty() || c.date.compareTo(to) <= 0))
                .sorted(Comparator.comparing((HabitCheckin c) -> c.date))
                .map(c -> obj("entry_id", c.id, "habit_entry_date", c.date, "habit_status", c.status, "habit_comment", c.comment))
                .collect(Collectors.toList());
    }

    private HabitCheckin habitCheckin(int habit, String date) {
        return habitCheckins.values().stream().filter(c -> c.habit == habit && c.date.equals(date)).findFirst().orElse(null);
    }

    // ---- formats

    /** A list in the app's bracketed form, e.g. "[3, 7]" or "[]". */
    private static String bracket(List<String> items) {
        return "[" + String.join(", ", items) + "]";
    }

    /** Checks that a number the app will Float.parseFloat is one, and returns it as sent. */
    private static String number(String s) {
        new BigDecimal(s.trim());
        return s.trim();
    }

    private static String digits(String s) {
        return s.replaceAll("[^0-9]", "");
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }
}
