/*
 * Describes a request to show a fragment. An int job code picks which fragment to show, and an
 * optional Bundle carries its arguments under the string keys declared here. Neither field is
 * checked, so a null Bundle stays null.
 */
package com.galvafen.sdk.p.model;

import android.os.Bundle;

/**
 * fragment 事件
 */

public class FragmentEvent {
    /**
     * 实例化fragment 事件的jobcode(不同跳转的fragment的标识码)
     */
    private int jobCode;
    /**
     * 传递参数,通过键值对进行传递参数
     */
    private Bundle arguments;

    /**
     * These are keys for entries in the arguments Bundle. Each key is a distinct string, so the
     * entries do not overwrite each other.
     */
    public static final String Fragment_Param_Serializable = "Fragment:param:serializable";
    public static final String Fragment_Param_Phone = "Fragment:param:phone";
    public static final String Fragment_Param_Account = "Fragment:param:account";
    public static final String Fragment_Param_Auth_Type = "Fragment:param:auth:type";
    public static final String Fragment_Param_Nav_Title = "Fragment:param:auth:nav:title";
    public static final String Fragment_Param_Nav_Back = "Fragment:param:auth:nav:back";
    public static final String Fragment_Param_Nav_Close = "Fragment:param:auth:nav:close";
    public static final String Fragment_Param_Show_Law = "Fragment:param:auth:show:law";
    public static final String Fragment_Param_Source = "Fragment:param:source";

    /**
     * Leaves jobCode at 0 and arguments null until the setters are called.
     */
    public FragmentEvent() {
        super();
    }

    public FragmentEvent(int jobCode) {
        super();
        this.jobCode = jobCode;
    }

    /**
     * Stores the Bundle reference as given, so later changes to it show through getArguments.
     */
    public FragmentEvent(int jobCode, Bundle arg) {
        super();
        this.jobCode = jobCode;
        this.arguments = arg;
    }

    /**
     * 实例化fragment 事件的jobCode(不同跳转的fragment的标识码)
     *
     * @return the jobCode
     */
    public int getJobCode() {
        return jobCode;
    }

    /**
     * 实例化fragment 事件的jobCode(不同跳转的fragment的标识码)
     *
     * @param jobCode the jobCode to set
     */
    public void setJobCode(int jobCode) {
        this.jobCode = jobCode;
    }


    /**
     * 传递参数
     *
     * @return the arguments
     */
    public Bundle getArguments() {
        return arguments;
    }

    /**
     * 传递参数
     *
     * @param arguments the arguments to set
     */
    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }
}
