/*
 * Reads or changes the tags stored on the push server for the instance's user id, choosing the
 * operation from an action string: GET, SET, ADD, REMOVE or REMOVE_ALL. execute checks for a user
 * id, builds one UserTagSet from the user id and the given tags, and dispatches to one helper per
 * action. Each changing helper except removeAllTags follows a successful change with getTags, so
 * the callback receives the server's current set rather than the change's own reply. Every outcome
 * reaches UserTagCallback.onResult on the UI thread through notifyResult; server failures first
 * pass through notifyFailure, which picks the result code.
 */
package com.cynovio.android.push.flow;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cynovio.android.ServiceZone;
import com.cynovio.android.push.CynoVioPushConfiguration;
import com.cynovio.android.push.CynoVioPushException;
import com.cynovio.android.push.CynoVioPushInstance;
import com.cynovio.android.push.PushResult;
import com.cynovio.android.push.api.PushApiClient;
import com.cynovio.android.push.api.PushErrorCode;
import com.cynovio.android.push.api.ResultCallback;
import com.cynovio.android.push.nncia.UserTagSet;
import com.cynovio.android.push.tag.UserTagCallback;
import com.cynovio.android.util.TextUtil;
import com.cynovio.android.util.UiThreadHelper;

import java.util.HashSet;
import java.util.Set;

public class UserTagFlow implements Flow {

    @NonNull
    private final Context context;
    @NonNull
    private final CynoVioPushInstance instance;
    /**
     * Compared case-sensitively in execute; any value other than the five known actions yields
     * code 106.
     */
    @NonNull
    private final String action;
    /**
     * May be null or empty; for SET, either one means removing every tag.
     */
    @Nullable
    private final Set<String> tags;
    @NonNull
    private final UserTagCallback callback;

    public UserTagFlow(@NonNull Context context, @NonNull CynoVioPushInstance instance,
                @NonNull String action, @Nullable Set<String> tags,
                @NonNull UserTagCallback callback) {
        this.context = context;
        this.instance = instance;
        this.action = action;
        this.tags = tags;
        this.callback = callback;
    }

    @Override
    public void execute() {
        // Tags are kept per user, so without a user id the flow stops with code 102 before any
        // request.
        String userId = instance.getUserId();
        if (TextUtil.isEmpty(userId)) {
            notifyResult(new PushResult(102, "User ID is not set."), null);
            return;
        }

        CynoVioPushConfiguration configuration = instance.getConfiguration();
        final String appKey = configuration.getAppKey();
        final ServiceZone serviceZone = configuration.getServiceZone();

        // The same params, including the given tags, are passed on to the follow-up getTags calls.
        final UserTagSet params = new UserTagSet(userId, this.tags);

        if (this.action.equals("GET")) {
            getTags(appKey, serviceZone, params);
            return;
        }

        if (this.action.equals("SET")) {
            // A null or empty set under SET clears all tags; e.g. SET with {} runs removeAllTags
            // and reports an empty set.
            if (this.tags != null && this.tags.size() > 0) {
                setTags(appKey, serviceZone, params);
            } else {
                // unset all
                removeAllTags(appKey, serviceZone, params);
            }
            return;
        }

        if (this.action.equals("ADD")) {
            addTags(appKey, serviceZone, params);
            return;
        }

        if (this.action.equals("REMOVE")) {
            removeTags(appKey, serviceZone, params);
            return;
        }

        if (this.action.equals("REMOVE_ALL")) {
            removeAllTags(appKey, serviceZone, params);
            return;
        }

        // Reached only when no known action matched.
        notifyResult(new PushResult(106, "Unknown user tag action."), null);
    }

    private void getTags(@NonNull final String appKey, @NonNull final ServiceZone serviceZone, @NonNull final UserTagSet params) {
        PushApiClient api = new PushApiClient(this.context, serviceZone);

        api.getUserTags(appKey, params, new ResultCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> tags) {
                notifyResult(PushResult.newSuccess(), tags);
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                notifyFailure(e);
            }
        });
    }

    private void setTags(@NonNull final String appKey, @NonNull final ServiceZone serviceZone, @NonNull final UserTagSet params) {
        PushApiClient api = new PushApiClient(this.context, serviceZone);

        api.setUserTags(appKey, params, new ResultCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> tags) {
                // The set returned by setUserTags is ignored; a fresh read supplies the set
                // reported to the caller.
                getTags(appKey, serviceZone, params);
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                notifyFailure(e);
            }
        });
    }

    private void addTags(@NonNull final String appKey, @NonNull final ServiceZone serviceZone, @NonNull final UserTagSet params) {
        PushApiClient api = new PushApiClient(this.context, serviceZone);

        api.addUserTags(appKey, params, new ResultCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> tags) {
                // After a successful add, the full current set is read back rather than using the
                // add reply.
                getTags(appKey, serviceZone, params);
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                notifyFailure(e);
            }
        });
    }

    private void removeTags(@NonNull final String appKey, @NonNull final ServiceZone serviceZone, @NonNull final UserTagSet params) {
        PushApiClient api = new PushApiClient(this.context, serviceZone);

        api.removeUserTags(appKey, params, new ResultCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> tags) {
                // After a successful removal, the remaining tags are read back for the caller.
                getTags(appKey, serviceZone, params);
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                notifyFailure(e);
            }
        });
    }

    private void removeAllTags(@NonNull final String appKey, @NonNull final ServiceZone serviceZone, @NonNull final UserTagSet params) {
        final PushApiClient api = new PushApiClient(this.context, serviceZone);

        // Clearing is done in two steps: read the current tags, then remove exactly those. For
        // example, if the server holds {a, b}, removeUserTags is called with {a, b} and the caller
        // receives an empty set.
        api.getUserTags(appKey, params, new ResultCallback<Set<String>>() {
            @Override
            public void onSuccess(Set<String> tags) {
                // With nothing to remove, no second request is made, but the caller still gets
                // success with an empty set.
                if (tags.size() == 0) {
                    notifyResult(PushResult.newSuccess(), new HashSet<String>());
                    return;
                }

                UserTagSet removeParams = new UserTagSet(params.getUserId(), tags);
                api.removeUserTags(appKey, removeParams, new ResultCallback<Set<String>>() {
                    @Override
                    public void onSuccess(Set<String> tags) {
                        // The empty set is reported directly, without reading the server again.
                        notifyResult(PushResult.newSuccess(), new HashSet<String>());
                    }

                    @Override
                    public void onFailure(CynoVioPushException e) {
                        notifyFailure(e);
                    }
                });
            }

            @Override
            public void onFailure(CynoVioPushException e) {
                notifyFailure(e);
            }
        });
    }

    /**
     * Not-found from the server becomes code 102 with the message "UserId not found."; every other
     * error keeps the server message under code 104.
     */
    private void notifyFailure(CynoVioPushException e) {
        String message = e.getMessage();
        int code = 104;

        if (e.getCode() == PushErrorCode.ERROR_NOT_FOUND) {
            message = "UserId not found.";
            code = 102;
        } else if (e.getCode() == PushErrorCode.ERROR_NOT_FOUND) {
            code = 106;
        }

        PushResult result = new PushResult(code, message, e);
        notifyResult(result, null);
    }

    /**
     * Every result and failure path ends here, so onResult runs on the UI thread.
     */
    private void notifyResult(@NonNull final PushResult result, @Nullable final Set<String> tags) {
        UiThreadHelper.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result, tags);
            }
        });
    }
}
