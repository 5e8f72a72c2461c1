/*
 * An action on one docId, together with a list of LPDocViewElementModel entries.
 */
package com.baijiayun.livecore.models;

import java.util.List;

public class LPDocViewUpdateModel {
    public String docId;
    public String action;
    public List<LPDocViewElementModel> all;
}
