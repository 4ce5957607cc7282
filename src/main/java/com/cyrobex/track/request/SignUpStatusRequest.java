/*
 * Carries a sign-up request id, a status, a role id, an emp customer id and a reject message, each
 * set through its own setter. Unset fields stay null.
 */
package com.cyrobex.track.request;

public class SignUpStatusRequest {

    private String status;

    private String roleId;

    private String signUpRequestId;

    private String empCustomerId;

    private String rejectMsg;

    public void setEmpCustomerId(String empCustomerId) {
        this.empCustomerId = empCustomerId;
    }

    public void setRejectMsg(String rejectMsg) {
        this.rejectMsg = rejectMsg;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public void setSignUpRequestId(String signUpRequestId) {
        this.signUpRequestId = signUpRequestId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

}
