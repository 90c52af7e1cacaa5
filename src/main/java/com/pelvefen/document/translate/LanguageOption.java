/*
 * Serializable language entry holding an id, a display name and a code; getters expose only the
 * name and the code.
 */
package com.pelvefen.document.translate;

import java.io.Serializable;

public class LanguageOption implements Serializable {
    private int id;
    private String name;
    private String code;
    public LanguageOption(int id, String name, String code){
        this.id = id;
        this.code = code;
        this.name = name;
    }
    public String getName(){
        return name;
    }
    public String getCode(){
        return code;
    }
}
