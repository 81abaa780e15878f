// Stand-in for the host platform (kd.bos/kd.hr/kd.sdk API): in-memory tables behind the host services.
package kd.bos.standin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import kd.bos.log.api.AppLogInfo;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.model.AdminType;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper.SendState;
import kd.bos.workflow.engine.msg.info.MessageInfo;

/**
 * Plain in-memory tables that the host services answer from. Tests and the example fill them and
 * call {@link #reset()} between runs. A null app, entity, prop or org in a fill method means "any".
 * <ul>
 * <li>{@link #addUserAdminOrgs(long, String, String, String, Long...)} admin orgs a user holds per
 * app/entity/org property (HRPermissionServiceHelper.getUserAdminOrgs);
 * {@link #setAllOrgPerm(long, boolean)} all-org permission of a user.</li>
 * <li>{@link #setDataRule(long, String, QFilter)} a user's data rule on an entity
 * (HRPermissionServiceHelper.getDataRule).</li>
 * <li>{@link #grantPermission(long, String, String, String)} a permission item on an entity of an app
 * (PermissionServiceHelper.checkPermission); {@link #setAdminUser(long, AdminType)} administrators
 * (PermissionServiceHelper.isAdminUser).</li>
 * <li>{@link #setCodeRule(String, String)} a coding rule of an entity, for an org or all
 * (CodeRuleServiceHelper.isExist).</li>
 * <li>{@link #addApp(String, String)} app number to app id (BizAppServiceHelp).</li>
 * </ul>
 * Records written by the host: app parameters saved by ParameterWriter (read back with
 * {@link #loadAppParameter(String, Long, String)}), app logs written through ILogService
 * ({@link #getAppLogs()}), and messages handed to MessageCenterServiceHelper ({@link #getMessages()}),
 * each not yet sent until {@link #markMessageSent(long, Date)}.
 */
public final class HostData {

    private record OrgGrant(long userId, String appId, String entity, String propKey, List<Long> orgs) {
    }

    private record Grant(long userId, String appId, String entity, String permItem) {
    }

    /** A coding rule of an entity; orgId null means it applies to every org. */
    private record CodeRule(String entity, String orgId) {
    }

    private static final List<OrgGrant> ORG_GRANTS = new ArrayList<>();
    private static final Set<Long> ALL_ORG_USERS = new HashSet<>();
    private static final Map<String, QFilter> DATA_RULES = new HashMap<>();
    private static final List<Grant> GRANTS = new ArrayList<>();
    private static final Map<Long, Set<AdminType>> ADMINS = new HashMap<>();
    private static final List<CodeRule> CODE_RULES = new ArrayList<>();
    private static final Map<String, String> APPS = new HashMap<>();
    private static final Map<String, String> APP_PARAMS = new LinkedHashMap<>();
    private static final List<AppLogInfo> APP_LOGS = new ArrayList<>();
    private static final Map<Long, MessageInfo> MESSAGES = new LinkedHashMap<>();
    private static final Map<Long, SendState> MESSAGE_STATES = new HashMap<>();
    private static long lastMessageId;

    private HostData() {
    }

    /** Clears every table. */
    public static synchronized void reset() {
        ORG_GRANTS.clear();
        ALL_ORG_USERS.clear();
        DATA_RULES.clear();
        GRANTS.clear();
        ADMINS.clear();
        CODE_RULES.clear();
        APPS.clear();
        APP_PARAMS.clear();
        APP_LOGS.clear();
        MESSAGES.clear();
        MESSAGE_STATES.clear();
        lastMessageId = 0L;
    }

    private static boolean any(String want, String have) {
        return want == null || want.equals(have);
    }

    // ---- admin orgs and all-org permission

    /** Grants the user the admin orgs for the entity of the app through the org property. */
    public static synchronized void addUserAdminOrgs(long userId, String appId, String entityNumber, String propKey,
            Long... orgIds) {
        ORG_GRANTS.add(new OrgGrant(userId, appId, entityNumber, propKey, List.of(orgIds)));
    }

    /** Gives or takes the user's all-org permission. */
    public static synchronized void setAllOrgPerm(long userId, boolean all) {
        if (all) {
            ALL_ORG_USERS.add(userId);
        } else {
            ALL_ORG_USERS.remove(userId);
        }
    }

    public static synchronized boolean hasAllOrgPerm(long userId) {
        return ALL_ORG_USERS.contains(userId);
    }

    /** The distinct admin orgs granted to the user that match app, entity and property. */
    public static synchronized List<Long> getUserAdminOrgs(long userId, String appId, String entityNumber,
            String propKey) {
        Set<Long> orgs = new LinkedHashSet<>();
        for (OrgGrant g : ORG_GRANTS) {
            if (g.userId() == userId && any(g.appId(), appId) && any(g.entity(), entityNumber)
                    && any(g.propKey(), propKey)) {
                orgs.addAll(g.orgs());
            }
        }
        return new ArrayList<>(orgs);
    }

    // ---- data rules

    /** Sets the user's data rule on the entity. */
    public static synchronized void setDataRule(long userId, String entityNumber, QFilter rule) {
        DATA_RULES.put(userId + "|" + entityNumber, rule);
    }

    public static synchronized QFilter getDataRule(long userId, String entityNumber) {
        return DATA_RULES.get(userId + "|" + entityNumber);
    }

    // ---- permission items and administrators

    /** Grants the user a permission item on the entity of the app. */
    public static synchronized void grantPermission(long userId, String appId, String entityNumber, String permItemId) {
        GRANTS.add(new Grant(userId, appId, entityNumber, permItemId));
    }

    public static synchronized boolean hasPermission(long userId, String appId, String entityNumber, String permItemId) {
        return ADMINS.containsKey(userId) || GRANTS.stream().anyMatch(g -> g.userId() == userId
                && any(g.appId(), appId) && any(g.entity(), entityNumber) && any(g.permItem(), permItemId));
    }

    /** Makes the user an administrator of the given kind (administrators hold every permission item). */
    public static synchronized void setAdminUser(long userId, AdminType type) {
        ADMINS.computeIfAbsent(userId, k -> new HashSet<>()).add(type);
    }

    public static synchronized boolean isAdminUser(long userId, AdminType type) {
        return ADMINS.getOrDefault(userId, Collections.emptySet()).contains(type);
    }

    // ---- coding rules

    /** Adds a coding rule for the entity, for one org (or null for all orgs). */
    public static synchronized void setCodeRule(String entityNumber, String orgId) {
        CODE_RULES.add(new CodeRule(entityNumber, orgId));
    }

    /** Whether a coding rule of the entity applies to the org (its own or one for all orgs). */
    public static synchronized boolean hasCodeRule(String entityNumber, String orgId) {
        return CODE_RULES.stream().anyMatch(r -> r.entity().equals(entityNumber) && any(r.orgId(), orgId));
    }

    // ---- apps, app parameters, app logs, HR root org

    /** Registers an app: its number and id. */
    public static synchronized void addApp(String appNumber, String appId) {
        APPS.put(appNumber, appId);
    }

    public static synchronized String getAppId(String appNumber) {
        return APPS.get(appNumber);
    }

    private static String paramKey(String appId, Long orgId, String viewType) {
        return appId + "|" + orgId + "|" + viewType;
    }

    /** Stores the parameters (a JSON object) of app/org/view type; ParameterWriter calls it. */
    public static synchronized void saveAppParameter(String appId, Long orgId, String viewType, String json) {
        APP_PARAMS.put(paramKey(appId, orgId, viewType), json);
    }

    /** The stored parameters of app/org/view type as a map (empty when none were saved). */
    public static synchronized Map<String, Object> loadAppParameter(String appId, Long orgId, String viewType) {
        String json = APP_PARAMS.get(paramKey(appId, orgId, viewType));
        JSONObject obj = json == null ? null : JSON.parseObject(json);
        return obj == null ? new LinkedHashMap<>() : new LinkedHashMap<>(obj);
    }

    /** Adds an app log entry; the ILogService of ServiceFactory calls it. */
    public static synchronized void addAppLog(AppLogInfo log) {
        APP_LOGS.add(log);
    }

    /** App logs in the order written. */
    public static synchronized List<AppLogInfo> getAppLogs() {
        return new ArrayList<>(APP_LOGS);
    }

    // ---- messages

    /** Keeps a message handed to the message center, not yet sent, and returns its new id. */
    public static synchronized long addMessage(MessageInfo message) {
        long id = ++lastMessageId;
        MESSAGES.put(id, message);
        MESSAGE_STATES.put(id, new SendState(MessageCenterServiceHelper.STATE_WAITING, null));
        return id;
    }

    /** Marks a handed message sent at the time (its channel delivered it); other ids are ignored. */
    public static synchronized void markMessageSent(long id, Date time) {
        MESSAGE_STATES.replace(id, new SendState(MessageCenterServiceHelper.STATE_SENT, time));
    }

    /** The messages handed to the message center, by id, in the order handed. */
    public static synchronized Map<Long, MessageInfo> getMessages() {
        return new LinkedHashMap<>(MESSAGES);
    }

    /** The send states of the known messages among the ids. */
    public static synchronized Map<Long, SendState> getMessageStates(Collection<Long> ids) {
        Map<Long, SendState> states = new HashMap<>();
        for (Long id : ids) {
            SendState state = MESSAGE_STATES.get(id);
            if (state != null) {
                states.put(id, state);
            }
        }
        return states;
    }
}
