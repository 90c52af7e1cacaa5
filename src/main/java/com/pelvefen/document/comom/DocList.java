/*
 * Keeps one Doc per createTime: adding a Doc whose createTime is already listed only raises the
 * stored Doc's childrenCount and returns false.
 */
package com.pelvefen.document.comom;

import java.util.ArrayList;

public class DocList extends ArrayList<Doc> {


    @Override
    public boolean add(Doc doc) {
        return addOrMerge(doc);
    }


    public boolean addOrMerge(Doc doc) {
        Doc existingDoc = findByCreateTime(doc.getCreateTime());
        if (existingDoc == null) {
            // A newly kept Doc counts itself, replacing any earlier childrenCount.
            doc.childrenCount = 1;
            return super.add(doc);
        } else {
            existingDoc.childrenCount = existingDoc.childrenCount + 1;
            return false;
        }
    }

    private Doc findByCreateTime(long createTime) {
        for (Doc doc : this) {
            if (doc.getCreateTime() == createTime) {
                return doc;
            }
        }
        return null;
    }
}
