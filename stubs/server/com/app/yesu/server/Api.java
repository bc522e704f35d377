/*
 * Stand-in for the app's backend: the service methods of ApiRequests, answered from an in-memory
 * store (users, logins, getting-started answers, schools, documents, notification settings, task
 * step answers) and the read-only catalogue in stubs/server/data. Every answer is
 * {"<Name>Result":{"resultStatus":{"Status":1|0,"StatusMessage":"..."}, ...}}.
 */
package com.app.yesu.server;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

/**
 * Answers the app's service calls from memory. The constructor reads the catalogue files in the
 * given folder once and reshapes documents, missions, tasks and steps into lookup maps. call then
 * checks the method name and, except for open methods, that UserToken belongs to the sent UserID,
 * before answer builds the result. Users, tokens, task answers, schools, documents and download
 * records live only in this object, so they are lost when it is rebuilt. call is synchronized, so
 * calls read and change that state one at a time.
 */
final class Api {
    static final String BUCKET = "yesu-documents";
    static final String LAPSED = "Unauthorized";
    private static final int PAGE = 10;
    /** The service methods: the paths of ApiRequests. */
    private static final Set<String> METHODS = new HashSet<>(Arrays.asList("Login", "LogoutUser", "RegisterUser",
            "PrepareMyMap", "GetAllStates", "GetMissionTasks", "GetTaskAnswersWithNextStep", "SubmitTaskStepAnswer",
            "GetUserDetails", "GetAllSchools", "SetUserSchool", "SetMultipleUserSchool", "UpdateUserDetails",
            "RemoveSchool", "GetMyMap", "GetGettingStarted", "GetDictionary", "ForgotPassword", "GetDocuments",
            "AddEditDocument", "DeleteUserDocument", "IsDocumentUploaded", "UpdateGettingStarted",
            "AddEditDocumentQuestionAnswers", "SubmitLicenceCode", "GetUserShareAccountURL", "LinkAccount",
            "AddToDownloadHistory", "SetAccountShareDate", "GetAmazonS3Detail", "SetLicencePurchaseSuccess",
            "GetStateDeadlines", "SetNotificationSettings", "GetMixpanelUserDetails"));
    /** Methods whose request carries no login. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("Login", "RegisterUser", "ForgotPassword",
            "GetAllStates", "GetDictionary", "AddToDownloadHistory"));

    private static final class User {
        final JSONObject p = new JSONObject(); // profile, with the keys getUserResult carries
        String password, secret, linked = "";
        boolean licensed;
        final JSONObject gs = new JSONObject(); // getting-started answers
        final List<JSONObject> schools = new ArrayList<>();
        final Map<String, JSONObject> settings = new TreeMap<>();
        final Map<String, List<JSONObject>> answers = new HashMap<>(); // task id -> answered steps in order
        final Map<String, JSONObject> documents = new LinkedHashMap<>();

        String id() {
            return p.optString("UserID");
        }
    }

    private final JSONArray states, schools = new JSONArray(), dictionary, documents, deadlines, missions;
    private final JSONArray downloads = new JSONArray(); // the devices' download records (AddToDownloadHistory)
    private final JSONObject videos;
    private final Map<String, JSONObject> tasks = new LinkedHashMap<>(), steps = new HashMap<>(), docs = new HashMap<>();
    private final Map<String, List<String>> taskSteps = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>(), tokens = new HashMap<>();
    private final String host, awsKey = UUID.randomUUID().toString().replace("-", "");
    private int nextId = 1;

    Api(File dir, String host) throws Exception {
        this.host = host;
        states = new JSONArray(read(dir, "states.json"));
        dictionary = new JSONArray(read(dir, "dictionary.json"));
        deadlines = new JSONArray(read(dir, "deadlines.json"));
        videos = new JSONObject(read(dir, "videos.json"));
        JSONObject table = new JSONObject(read(dir, "schools.json"));
        JSONArray columns = table.getJSONArray("columns"), rows = table.getJSONArray("rows");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject s = new JSONObject();
            for (int c = 0; c < columns.length(); c++) s.put(columns.getString(c), rows.getJSONArray(i).get(c));
            schools.put(s);
        }
        documents = new JSONArray(read(dir, "documents.json"));
        for (JSONObject d : list(documents)) {
            String id = d.getString("ID");
            JSONArray mapping = new JSONArray(), questions = new JSONArray();
            JSONArray categories = new JSONArray("[1]"), own = d.optJSONArray("Categories");
            for (int i = 0; own != null && i < own.length(); i++) categories.put(own.get(i));
            for (int i = 0; i < categories.length(); i++)
                mapping.put(new JSONObject().put("ID", id + "0" + i).put("DocumentID", id)
                        .put("DocCategoryID", categories.get(i) + "").put("DocSubcategoryID", d.optInt("Subcategory") + ""));
            List<JSONObject> qs = list(d.optJSONArray("Questions"));
            for (int i = 0; i < qs.size(); i++)
                questions.put(qs.get(i).put("DocumentQuestionID", id + "0" + (i + 1)).put("DocumentID", id).put("Description", ""));
            d.remove("Categories");
            d.remove("Subcategory");
            d.remove("Questions");
            docs.put(id, d.put("DocumentCategoryMapping", mapping).put("DocumentQuestions", questions).put("DateCreated", now()));
        }
        missions = new JSONArray(read(dir, "missions.json"));
        for (JSONObject m : list(missions)) {
            for (JSONObject t : list((JSONArray) m.remove("Tasks"))) {
                String taskId = t.get("TaskID") + "";
                List<JSONObject> ss = list((JSONArray) t.remove("Steps"));
                List<String> ids = new ArrayList<>();
                for (int i = 0; i < ss.size(); i++) {
                    JSONObject s = ss.get(i);
                    String stepId = s.get("TaskStepID") + "";
                    ids.add(stepId);
                    s.put("TaskStepID", stepId).put("TaskID", taskId).put("DateCreated", now());
                    if (!s.has("NextTaskStepID")) s.put("NextTaskStepID", i + 1 < ss.size() ? ss.get(i + 1).get("TaskStepID") + "" : "");
                    JSONArray answers = new JSONArray();
                    List<JSONObject> as = list((JSONArray) s.remove("Answers"));
                    for (int a = 0; a < as.size(); a++)
                        answers.put(as.get(a).put("TaskStepAnswerID", stepId + (a + 1)).put("TaskStepID", stepId)
                                .put("Order", (a + 1) + "").put("OnClickNextStepID", as.get(a).optString("OnClickNextStepID"))
                                .put("HiddenForIndependent", "false"));
                    steps.put(stepId, s.put("getTaskStepAnswerResult", answers));
                }
                taskSteps.put(taskId, ids);
                tasks.put(taskId, t.put("TaskID", taskId).put("MissionID", m.get("MissionID") + "")
                        .put("NumberOfTaskSteps", ids.size() + "").put("FirstStepID", ids.isEmpty() ? "" : ids.get(0))
                        .put("UpdatedOrder", t.get("Order") + "").put("Order", t.get("Order") + "")
                        .put("DoesRequireLicense", t.optString("DoesRequireLicense", "false")).put("DateCreated", now()));
            }
        }
    }

    /** Answers one service call; null for a method ApiRequests doesn't name. */
    synchronized JSONObject call(String name, String body) throws JSONException {
        if (!METHODS.contains(name)) return null;
        JSONObject res;
        try {
            JSONObject req = body.trim().isEmpty() ? new JSONObject() : new JSONObject(body);
            User u = tokens.get(req.optString("UserToken"));
            // A token is accepted only for the user it was issued to. Any other pair, or a missing
            // token, gets status 0 with the LAPSED message rather than an error.
            if (!OPEN.contains(name) && (u == null || !u.id().equals(req.optString("UserID")))) res = fail(new JSONObject(), LAPSED);
            else res = answer(name, req, u, new JSONObject());
        } catch (JSONException e) {
            res = fail(new JSONObject(), "Bad request");
        }
        return new JSONObject().put(name + "Result", res);
    }

    private JSONObject answer(String name, JSONObject req, User u, JSONObject res) throws JSONException {
        String token = req.optString("UserToken");
        switch (name) {
            case "RegisterUser": {
                String email = req.optString("Email").trim();
                if (email.isEmpty() || req.optString("Password").isEmpty()) return fail(res, "Email and password are required.");
                if (byEmail(email) != null) return fail(res, "An account with this email already exists.");
                u = new User();
                u.p.put("UserID", String.valueOf(nextId++)).put("Name", req.optString("Name")).put("LastName", req.optString("LastName"))
                        .put("Email", email).put("PhoneNumnber", req.optString("Phonenumber")).put("RoleID", req.optString("RoleID", "1"))
                        .put("DateOfBirth", "").put("HomeStateID", 0).put("ProfileImageURL", "").put("LicenseCode", "")
                        .put("LicenseCodeID", "").put("DeviceToken", req.optString("DeviceToken")).put("DateCreated", now());
                u.password = req.optString("Password");
                u.secret = UUID.randomUUID().toString().replace("-", "");
                // A new account starts with notification categories 1 to 4, each with push and SMS
                // on; no other settings are made here.
                for (String c : new String[]{"1", "2", "3", "4"}) u.settings.put(c, setting(c, true, true));
                users.put(u.id(), u);
                return loggedIn(u, res);
            }
            case "Login":
                u = byEmail(req.optString("Email").trim());
                if (u == null || !u.password.equals(req.optString("Password"))) return fail(res, "Invalid email or password.");
                if (req.has("DeviceToken")) u.p.put("DeviceToken", req.optString("DeviceToken"));
                return loggedIn(u, res);
            case "LogoutUser":
                tokens.remove(token);
                return ok(res);
            case "ForgotPassword":
                u = byEmail(req.optString("Email").trim());
                if (u == null) return fail(res, "No account was found for this email address.");
                // Nothing is sent. The method only answers with a message naming the account's
                // email, and an unknown email gets status 0.
                return ok(res, "A link to reset your password has been sent to " + u.p.optString("Email") + ".");
            case "PrepareMyMap":
                if (req.has("ProfileImageURL")) u.p.put("ProfileImageURL", req.optString("ProfileImageURL"));
                if (req.has("DateOfBirth")) u.p.put("DateOfBirth", date(req.optString("DateOfBirth")));
                if (req.has("HomeStateID")) u.p.put("HomeStateID", req.optInt("HomeStateID"));
                return ok(res).put("getUserResult", user(u, token));
            case "UpdateUserDetails": {
                User other = byEmail(req.optString("Email").trim());
                if (other != null && other != u) return fail(res, "An account with this email already exists.");
                for (String k : new String[]{"Name", "LastName", "Email", "ProfileImageURL"})
                    if (req.has(k)) u.p.put(k, req.optString(k).trim());
                if (req.has("PhoneNumber")) u.p.put("PhoneNumnber", req.optString("PhoneNumber"));
                if (req.has("Password")) u.password = req.optString("Password");
                return ok(res).put("getUserResult", user(u, token));
            }
            case "GetAllStates":
                return ok(res).put("getStateResults", states);
            case "GetDictionary":
                return ok(res).put("getDictionariesResult", dictionary);
            case "GetGettingStarted":
                return ok(res).put("gettingStartedResult", new JSONArray().put(videos.getJSONObject("GettingStarted")));
            case "UpdateGettingStarted":
                for (String k : keys(req)) {
                    if (k.equals("UserID") || k.equals("UserToken")) continue;
                    Object v = req.get(k);
                    if (k.matches("Task\\dRateValue") && String.valueOf(v).matches("\\d+(\\.\\d+)?"))
                        v = String.format(Locale.US, "%.2f", Double.parseDouble(String.valueOf(v)));
                    u.gs.put(k, v);
                }
                return ok(res).put("getUserGettingStartedResult", u.gs);
            case "GetUserDetails":
                return ok(res).put("getUserMissionResult", userMissions(u)).put("getUserResult", user(u, token))
                        .put("getUserGettingStartedResult", u.gs).put("getUserSchoolResult", userSchools(u))
                        .put("getUserNotificationSettingResult", new JSONArray(u.settings.values()));
            case "GetMyMap":
                return ok(res).put("getUserMissionResult", userMissions(u));
            case "GetMixpanelUserDetails": {
                JSONObject state = state(u.p.optInt("HomeStateID"));
                return ok(res).put("getMixpanelUserResult", new JSONObject().put("UserID", u.id())
                        .put("$first_name", u.p.optString("Name")).put("$last_name", u.p.optString("LastName"))
                        .put("$email", u.p.optString("Email")).put("Role", u.p.optString("RoleID").equals("1") ? "Student" : "Parent/Advisor")
                        .put("Home State", state == null ? "" : state.optString("Name")).put("License Purchased", u.licensed ? "Yes" : "No"));
            }
            case "GetAllSchools": {
                String type = req.optString("SchoolType", "-1"), text = req.optString("SearchText").trim().toLowerCase(Locale.US);
                boolean dream = req.optBoolean("IsDreamSchool");
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject s : list(schools)) {
                    int t = s.optInt("SchoolTypeID");
                    boolean typeFits = type.equals("-1") || ((type.equals("2") && dream) ? t >= 2 : String.valueOf(t).equals(type));
                    if (typeFits && s.optString("Name").toLowerCase(Locale.US).contains(text)) found.add(s);
                }
                // A page holds 10 schools, and pages are counted from 1. A missing or bad
                // PageNumber gives page 1, and a page past the end gives an empty list. For
                // example, page 3 of 25 matches returns items 20 to 24.
                int page = Math.max(1, parseInt(req.optString("PageNumber"), 1));
                return ok(res).put("getSchoolResult", new JSONArray(found.subList(Math.min(found.size(), (page - 1) * PAGE),
                        Math.min(found.size(), page * PAGE))));
            }
            case "SetUserSchool":
            case "SetMultipleUserSchool": {
                List<String> ids = Arrays.asList(req.optString("SchoolID").split("\\s*,\\s*"));
                for (String id : ids) if (school(id) == null) return fail(res, "School not found.");
                if (req.optString("IsDeletePrevious").equalsIgnoreCase("true"))
                    u.schools.removeIf(s -> !ids.contains(s.optString("SchoolID")));
                for (String id : ids) {
                    JSONObject row = null;
                    for (JSONObject s : u.schools) if (s.optString("SchoolID").equals(id)) row = s;
                    if (row == null) u.schools.add(row = new JSONObject().put("SchoolID", id).put("ShouldSendPushNotifications", true));
                    row.put("IsDreamSchool", req.optString("IsDreamSchool").equalsIgnoreCase("true"))
                            .put("IsInCollege", req.optString("IsInCollege").equalsIgnoreCase("true"));
                }
                return ok(res).put("getUserSchoolResult", userSchools(u));
            }
            case "RemoveSchool": {
                List<String> ids = Arrays.asList(req.optString("SchoolID").split("\\s*,\\s*"));
                u.schools.removeIf(s -> ids.contains(s.optString("SchoolID")));
                return ok(res).put("getUserSchoolResult", userSchools(u));
            }
            case "SetNotificationSettings": {
                String category = req.optString("NotificationCategory");
                boolean push = req.optBoolean("ShouldSendPushNotifications"), sms = req.optBoolean("ShouldSendSMSMessages");
                // Without a category, the setting goes to the user's school with that SchoolID,
                // and only its push flag changes; the SMS value is ignored there.
                if (category.isEmpty()) {
                    boolean found = false;
                    for (JSONObject s : u.schools)
                        if (s.optString("SchoolID").equals(req.optString("SchoolID"))) {
                            s.put("ShouldSendPushNotifications", push);
                            found = true;
                        }
                    if (!found) return fail(res, "School not found.");
                } else {
                    u.settings.put(category, setting(category, push, sms));
                }
                return ok(res).put("getUserNotificationSettingResult", new JSONArray(u.settings.values()));
            }
            case "GetStateDeadlines": {
                JSONArray out = new JSONArray();
                String stateId = req.optString("StateID");
                for (JSONObject d : list(deadlines))
                    if (d.optInt("StateID") == 0 || String.valueOf(d.optInt("StateID")).equals(stateId)) {
                        JSONObject row = new JSONObject(d.toString());
                        String[] md = ((String) row.remove("Date")).split("/");
                        // Deadline rows carry only a month and day. The date is placed in the
                        // current year, or in the next one if it has already passed: "1/15" asked
                        // after 15 January comes back as next year's 01/15 at 00:00:00.
                        LocalDate day = LocalDate.of(LocalDate.now().getYear(), parseInt(md[0], 1), parseInt(md[1], 1));
                        if (day.isBefore(LocalDate.now())) day = day.plusYears(1);
                        out.put(row.put("DeadlineDate", String.format(Locale.US, "%02d/%02d/%04d 00:00:00",
                                day.getMonthValue(), day.getDayOfMonth(), day.getYear())).put("StateID", row.optInt("StateID") + "")
                                .put("StateDeadlineID", row.optInt("StateDeadlineID") + ""));
                    }
                return ok(res).put("stateDeadlineResult", out);
            }
            case "GetDocuments": {
                JSONArray out = new JSONArray();
                for (JSONObject d : list(documents)) out.put(document(u, d.getString("ID")));
                return ok(res).put("Documents", out);
            }
            case "IsDocumentUploaded": {
                boolean uploaded = false;
                for (JSONObject d : u.documents.values())
                    uploaded |= !req.has("DocumentID") || d.optString("DocumentID").equals(req.optString("DocumentID"));
                return ok(res).put("IsDocumentUploaded", String.valueOf(uploaded));
            }
            case "AddEditDocument": {
                JSONObject d = u.documents.get(req.optString("UserDocumentID"));
                if (d == null) {
                    if (!docs.containsKey(req.optString("DocumentID"))) return fail(res, "Document not found.");
                    d = userDocument(u, req.optString("DocumentID"), "");
                }
                if (req.has("URL")) d.put("URL", req.optString("URL"));
                if (req.has("Data")) d.put("Data", req.optString("Data"));
                d.put("PageNumber", req.optString("PageNumber", d.optString("PageNumber"))).put("DateModified", now());
                return ok(res).put("getUserDocumentResult", d);
            }
            case "DeleteUserDocument":
                for (String id : req.optString("UserDocumentID").split("\\s*,\\s*")) u.documents.remove(id);
                return ok(res);
            case "AddEditDocumentQuestionAnswers": {
                Set<String> touched = new HashSet<>();
                for (JSONObject a : list(array(req.opt("AnswerArray")))) {
                    String documentId = a.optString("DocumentID"), questionId = a.optString("DocumentQuestionID");
                    if (!docs.containsKey(documentId)) return fail(res, "Document not found.");
                    JSONObject d = u.documents.get(a.optString("UserDocumentID"));
                    for (JSONObject o : u.documents.values())
                        if (d == null && o.optString("DocumentID").equals(documentId) && o.optString("DocumentQuestionID").equals(questionId)) d = o;
                    if (d == null) d = userDocument(u, documentId, questionId);
                    d.put("Data", a.optString("Data")).put("PageNumber", a.optString("PageNumber", "1")).put("DateModified", now());
                    touched.add(documentId);
                }
                JSONArray out = new JSONArray();
                for (JSONObject d : u.documents.values()) if (touched.contains(d.optString("DocumentID"))) out.put(d);
                return ok(res).put("getUserDocumentResult", out);
            }
            case "AddToDownloadHistory":
                // The record is a copy of the whole request with a creation time added. It is kept
                // only in memory, and no method here reads it back.
                downloads.put(new JSONObject(req.toString()).put("DateCreated", now()));
                return ok(res);
            case "GetMissionTasks": {
                JSONArray out = new JSONArray();
                for (JSONObject t : tasks.values()) if (t.optString("MissionID").equals(req.optString("MissionID"))) out.put(task(u, t));
                if (out.length() == 0) return fail(res, "Mission not found.");
                return ok(res).put("getTaskResult", out);
            }
            case "GetTaskAnswersWithNextStep": {
                String taskId = req.optString("TaskID");
                if (!tasks.containsKey(taskId)) return fail(res, "Task not found.");
                JSONArray done = new JSONArray(), last = new JSONArray();
                for (JSONObject e : answered(u, taskId)) {
                    done.put(step(u, e.getString("TaskStepID")).put("getUserTaskStepResult", e.getJSONArray("rows")));
                    last = e.getJSONArray("rows");
                }
                String next = nextStep(u, taskId);
                return ok(res).put("taskAnswersFromUserTaskResult", done)
                        .put("taskAnswersWithNextStepResult", next.isEmpty() ? new JSONArray() : new JSONArray().put(step(u, next)))
                        .put("getUserTaskStepResult", last.length() > 0 ? last
                                : new JSONArray().put(new JSONObject().put("Progress", progress(u, taskId) + "")));
            }
            case "SubmitTaskStepAnswer": {
                String taskId = req.optString("TaskID"), stepId = req.optString("TaskStepID"), text = req.optString("TaskStepAnswer");
                if (!tasks.containsKey(taskId) || !taskSteps.get(taskId).contains(stepId)) return fail(res, "Task step not found.");
                JSONArray rows = new JSONArray();
                for (JSONObject a : list(array(req.opt("AnswerArray"))))
                    rows.put(row(stepId, a.optString("TaskStepAnswerID"), text.isEmpty() ? a.optString("AnswerText") : text));
                if (rows.length() == 0) rows.put(row(stepId, "", text));
                JSONObject entry = new JSONObject().put("TaskStepID", stepId).put("rows", rows);
                List<JSONObject> done = answered(u, taskId);
                int at = -1;
                for (int i = 0; i < done.size(); i++) if (done.get(i).optString("TaskStepID").equals(stepId)) at = i;
                if (at < 0) {
                    done.add(entry);
                } else {
                    done.set(at, entry);
                    // a changed branch drops the answers that followed the old one
                    if (at + 1 < done.size() && !done.get(at + 1).optString("TaskStepID").equals(next(entry)))
                        done.subList(at + 1, done.size()).clear();
                }
                String progress = progress(u, taskId) + "";
                for (JSONObject r : list(rows)) r.put("Progress", progress);
                String next = nextStep(u, taskId), missionId = tasks.get(taskId).optString("MissionID");
                return ok(res).put("getUserTaskStepResult", rows)
                        .put("getUserMissionResult", new JSONObject().put("MissionID", parseInt(missionId, 0))
                                .put("Progress", missionProgress(u, missionId)))
                        .put("taskAnswersWithNextStepResult", next.isEmpty() ? new JSONArray() : new JSONArray().put(step(u, next)));
            }
            case "SubmitLicenceCode":
                // Every licence code is refused with the same message; only
                // SetLicencePurchaseSuccess makes a user licensed.
                return fail(res, "Invalid License Code");
            case "SetLicencePurchaseSuccess":
                // Nothing in the request is checked before the user is marked licensed, and no
                // call here sets the flag back to false.
                u.licensed = true;
                return ok(res).put("getUserResult", user(u, token));
            case "GetUserShareAccountURL":
                // The share link uses a fixed host. It carries the sender's secret, role, birth
                // date (date part only) and home state, and LinkAccount later finds the sender by
                // that secret.
                return ok(res).put("getUserResult", new JSONObject().put("SecretURL", "https://app.example/linkaccount?SenderSecret="
                        + u.secret + "&SenderRoleID=" + u.p.optString("RoleID") + "&SenderDOB=" + u.p.optString("DateOfBirth").split(" ")[0]
                        + "&SenderHomeStateID=" + u.p.optInt("HomeStateID")));
            case "SetAccountShareDate":
                u.p.put("AccountShareDate", now());
                return ok(res);
            case "LinkAccount": {
                User sender = null;
                for (User o : users.values()) if (o.secret.equals(req.optString("SenderSecret"))) sender = o;
                if (sender == null) return fail(res, "This invitation link is not valid.");
                if (sender.p.optString("RoleID").equals(u.p.optString("RoleID")))
                    return fail(res, "Accounts can only be shared between a student and a parent.");
                sender.linked = u.id();
                u.linked = sender.id();
                return ok(res).put("getSenderSecretUserResult", brief(sender).put("Token", "").put("DeviceToken", sender.p.optString("DeviceToken")))
                        .put("getUserResult", user(u, token));
            }
            case "GetAmazonS3Detail":
                return ok(res).put("getAWSDetailsResult", aws());
            default:
                return fail(res, "Unknown method");
        }
    }

    JSONObject playerConfig(String id) throws JSONException {
        JSONArray qualities = videos.getJSONObject("Players").optJSONArray(id);
        if (qualities == null) return null;
        JSONObject streams = new JSONObject();
        for (int i = 0; i < qualities.length(); i++)
            streams.put(qualities.getString(i), host + "/media/" + id + "-" + qualities.getString(i) + ".mp4");
        return new JSONObject().put("streams", streams);
    }

    private JSONObject loggedIn(User u, JSONObject res) throws JSONException {
        // Each login adds a new random token and leaves earlier ones valid. Only LogoutUser
        // removes a token, and no token expires.
        String token = UUID.randomUUID().toString();
        tokens.put(token, u);
        return ok(res).put("getUserResult", user(u, token)).put("getAWSDetailsResult", aws());
    }

    private JSONObject aws() throws JSONException {
        // The storage details are a fixed bucket and region, with this server's host as the
        // endpoint. Both keys come from one random value made per Api object; the access key is
        // its first 20 characters in upper case.
        return new JSONObject().put("BucketName", BUCKET).put("Region", "us-east-1").put("Endpoint", host)
                .put("AccessKeyID", awsKey.substring(0, 20).toUpperCase(Locale.US)).put("SecretAccessKey", awsKey);
    }

    private JSONObject user(User u, String token) throws JSONException {
        JSONObject o = new JSONObject(u.p.toString()).put("Token", token).put("IsLicencePurchased", String.valueOf(u.licensed));
        User linked = users.get(u.linked);
        JSONObject state = state(u.p.optInt("HomeStateID"));
        o.put("GetLinkedUserResult", linked == null ? new JSONObject() : brief(linked));
        o.put("getStateResult", state == null ? new JSONObject() : state);
        // the task to continue: the first one not finished, in the order of the user's missions
        for (JSONObject m : list(userMissions(u)))
            for (JSONObject t : tasks.values())
                if (!o.has("getTaskResult") && t.optString("MissionID").equals(m.optString("MissionID"))
                        && progress(u, t.optString("TaskID")) < 100)
                    o.put("getTaskResult", task(u, t));
        return o;
    }

    private static JSONObject brief(User u) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : new String[]{"UserID", "Name", "LastName", "Email", "RoleID", "DateOfBirth"}) o.put(k, u.p.optString(k));
        return o;
    }

    private JSONArray userMissions(User u) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject m : list(missions))
            if (m.optInt("StateID") == 0 || m.optInt("StateID") == u.p.optInt("HomeStateID"))
                out.put(new JSONObject().put("MissionID", m.optInt("MissionID")).put("UserID", u.id())
                        .put("Progress", missionProgress(u, m.optString("MissionID"))).put("DateCreated", u.p.optString("DateCreated"))
                        .put("DateModified", now()).put("getMissionResult", m));
        return out;
    }

    private int missionProgress(User u, String missionId) {
        int sum = 0, n = 0;
        for (JSONObject t : tasks.values())
            if (t.optString("MissionID").equals(missionId)) {
                sum += progress(u, t.optString("TaskID"));
                n++;
            }
        return n == 0 ? 0 : sum / n;
    }

    private JSONObject task(User u, JSONObject t) throws JSONException {
        return new JSONObject(t.toString()).put("getUserTaskResult", new JSONObject().put("Progress", progress(u, t.optString("TaskID")) + ""));
    }

    private List<JSONObject> answered(User u, String taskId) {
        return u.answers.computeIfAbsent(taskId, k -> new ArrayList<>());
    }

    /** The step after an answered one: the chosen answer's OnClickNextStepID, else the step's NextTaskStepID. */
    private String next(JSONObject entry) {
        JSONObject s = steps.get(entry.optString("TaskStepID"));
        for (JSONObject r : list(entry.optJSONArray("rows")))
            for (JSONObject a : list(s.optJSONArray("getTaskStepAnswerResult")))
                if (a.optString("TaskStepAnswerID").equals(r.optString("SelectedTaskStepAnswerID")) && !a.optString("OnClickNextStepID").isEmpty())
                    return a.optString("OnClickNextStepID");
        return s.optString("NextTaskStepID");
    }

    private String nextStep(User u, String taskId) {
        List<JSONObject> done = answered(u, taskId);
        if (done.isEmpty()) return tasks.get(taskId).optString("FirstStepID");
        String next = next(done.get(done.size() - 1));
        for (JSONObject e : done) if (e.optString("TaskStepID").equals(next)) return "";
        return steps.containsKey(next) ? next : "";
    }

    /** Answered steps against those still ahead on the default path (template 24 takes no answer). */
    private int progress(User u, String taskId) {
        int done = answered(u, taskId).size(), ahead = 0;
        Set<String> seen = new HashSet<>();
        for (String s = nextStep(u, taskId); steps.containsKey(s) && seen.add(s); s = steps.get(s).optString("NextTaskStepID"))
            if (!steps.get(s).optString("TemplateID").equals("24")) ahead++;
        return ahead == 0 ? 100 : 100 * done / (done + ahead);
    }

    private JSONObject step(User u, String id) throws JSONException {
        JSONObject s = new JSONObject(steps.get(id).toString());
        JSONArray required = new JSONArray(), ids = (JSONArray) s.remove("Documents");
        for (int i = 0; ids != null && i < ids.length(); i++)
            required.put(new JSONObject().put("getDocumentResult", document(u, ids.getString(i))));
        return s.put("getTaskStepDocReqResult", required);
    }

    private JSONObject row(String stepId, String answerId, String text) throws JSONException {
        return new JSONObject().put("UserTaskStepID", String.valueOf(nextId++)).put("TaskStepID", stepId)
                .put("SelectedTaskStepAnswerID", answerId).put("AnswerText", text);
    }

    private JSONObject document(User u, String id) throws JSONException {
        JSONArray mine = new JSONArray();
        for (JSONObject d : u.documents.values()) if (d.optString("DocumentID").equals(id)) mine.put(d);
        return new JSONObject(docs.get(id).toString()).put("UserDocuments", mine);
    }

    private JSONObject userDocument(User u, String documentId, String questionId) throws JSONException {
        JSONObject d = new JSONObject().put("ID", String.valueOf(nextId++)).put("UserID", u.id()).put("DocumentID", documentId)
                .put("URL", "").put("Data", "").put("PageNumber", "1").put("DocumentQuestionID", questionId).put("DateCreated", now());
        u.documents.put(d.getString("ID"), d);
        return d;
    }

    private JSONArray userSchools(User u) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject s : u.schools) out.put(new JSONObject(s.toString()).put("getSchoolResult", school(s.optString("SchoolID"))));
        return out;
    }

    private JSONObject school(String id) {
        for (JSONObject s : list(schools)) if (String.valueOf(s.optInt("SchoolID")).equals(id)) return s;
        return null;
    }

    private JSONObject state(int id) {
        for (JSONObject s : list(states)) if (s.optInt("StateID") == id) return s;
        return null;
    }

    private JSONObject setting(String category, boolean push, boolean sms) throws JSONException {
        return new JSONObject().put("UserNotificationSettingID", category).put("NotificationCategory", category)
                .put("ShouldSendPushNotifications", push).put("ShouldSendSMSMessages", sms);
    }

    private User byEmail(String email) {
        for (User u : users.values()) if (u.p.optString("Email").equalsIgnoreCase(email)) return u;
        return null;
    }

    private static JSONObject ok(JSONObject res) throws JSONException {
        return ok(res, "Success");
    }

    private static JSONObject ok(JSONObject res, String message) throws JSONException {
        return res.put("resultStatus", new JSONObject().put("Status", 1).put("StatusMessage", message));
    }

    private static JSONObject fail(JSONObject res, String message) throws JSONException {
        return res.put("resultStatus", new JSONObject().put("Status", 0).put("StatusMessage", message));
    }

    /** "M/D/YYYY" (optionally with a time) as the server's "MM/dd/yyyy HH:mm:ss". */
    private static String date(String s) {
        String[] p = s.trim().split(" ")[0].split("/");
        if (p.length != 3) return s.trim();
        return String.format(Locale.US, "%02d/%02d/%04d 00:00:00", parseInt(p[0], 1), parseInt(p[1], 1), parseInt(p[2], 1970));
    }

    private static String now() {
        return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date());
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The app sends arrays serialized into a string value ("AnswerArray":"[...]"). */
    private static JSONArray array(Object value) throws JSONException {
        if (value instanceof JSONArray) return (JSONArray) value;
        return value == null || value.toString().trim().isEmpty() ? new JSONArray() : new JSONArray(value.toString());
    }

    private static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<>();
        for (java.util.Iterator<String> it = o.keys(); it.hasNext(); ) keys.add(it.next());
        return keys;
    }

    private static List<JSONObject> list(JSONArray a) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; a != null && i < a.length(); i++) if (a.optJSONObject(i) != null) out.add(a.optJSONObject(i));
        return out;
    }

    private static String read(File dir, String name) throws Exception {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }
}
