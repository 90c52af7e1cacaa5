/*
 * Serializable pair of the source and target languages; TranslateResultActivity receives it as the
 * "data" extra and shows both names.
 */
package com.pelvefen.document.translate;

import java.io.Serializable;

public class TranslatePair implements Serializable {
    private LanguageOption source;
    private LanguageOption target;

    public TranslatePair(LanguageOption source, LanguageOption target){
        this.source = source;
        this.target = target;
    }
    public LanguageOption getSource(){
        return source;
    }

    public LanguageOption getTarget() {
        return target;
    }
}
