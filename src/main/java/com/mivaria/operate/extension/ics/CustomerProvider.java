/*
 * Starts customer-service messaging. It makes sure the IM module has a context, registers the
 * message and state listeners on IMContext only once, and asks for DeliverService to start on
 * every call.
 */
package com.mivaria.operate.extension.ics;

import com.mivaria.operate.extension.fab.FabController;
import com.mivaria.operate.im.port.api.PushResult;
import com.mivaria.operate.im.port.control.IMContext;
import com.mivaria.operate.im.port.control.service.DeliverService;
import com.mivaria.operate.im.port.model.provider.ImProvider;
import com.mivaria.operate.im.port.model.remote.ServiceHelper;
import com.mivaria.operate.support.AlLog;
import com.mivaria.operate.support.Res;

/**
 * Customer service: its messages reach the player on the floating ball, as a bubble with the
 * message's text, or as the red dot when it has none.
 */
public class CustomerProvider {

    private static final CustomerProvider INSTANCE = new CustomerProvider();

    /**
     * Keeps repeated start calls from adding a second message listener to IMContext's list.
     */
    private boolean listening;

    public static CustomerProvider getInstance() {
        return INSTANCE;
    }

    public void start() {
        if (ImProvider.context() == null) {
            ImProvider.init(Res.context());
        }
        if (!listening) {
            listening = true;
            IMContext.getInstance().addMessageListener(results -> {
                if (!results.isEmpty()) {
                    // Only the last message of a batch is shown. Null content becomes the empty
                    // text, which FabController shows as the red dot.
                    PushResult last = results.get(results.size() - 1);
                    FabController.getInstance().updateContent(false, last.content == null ? "" : last.content);
                }
            });
            IMContext.getInstance().setSocketStateListener(state -> AlLog.d("[IM] connection %s", state));
        }
        ServiceHelper.startService(ImProvider.context(), DeliverService.class, false, ".TheePushProvider");
    }
}
