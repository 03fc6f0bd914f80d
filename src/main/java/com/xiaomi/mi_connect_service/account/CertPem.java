/*
 * Holds one certificate text as a mutable, serializable and cloneable value; isEmpty is true when
 * that text is null or empty.
 */
package com.xiaomi.mi_connect_service.account;

import android.text.TextUtils;

import java.io.Serializable;

public class CertPem implements Serializable, Cloneable {
    private static final long serialVersionUID = 3779987354960146262L;
    private String certContent;

    @Override
    public final Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public String getCertContent() {
        return this.certContent;
    }

    public boolean isEmpty() {
        return TextUtils.isEmpty(this.certContent);
    }

    public CertPem(String certContent) {
        this.certContent = certContent;
    }

    public void setCertContent(String certContent) {
        this.certContent = certContent;
    }
}
