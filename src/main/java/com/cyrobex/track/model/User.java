/*
 * Copies the identity, session, account list and locale texts of a CustomerResponse, and picks the
 * active account once, at construction. Afterwards setCustomerId and setAccount change those two
 * fields separately, and nothing in the class keeps them in step. The names and the active account
 * can be changed later; the other fields are read-only.
 */
package com.cyrobex.track.model;

import com.cyrobex.track.response.Account;
import com.cyrobex.track.response.CustomerResponse;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user, built from the login or config reply and kept as JSON in the
 * preferences. account is the active account; customerId selects it (header tlp-cid).
 */
public class User {
    private String id;
    private String customerId;
    private String accountId;
    private String appSessionId;
    private String firstName;
    private String lastName;
    private String email;
    /**
     * Holds whatever list customer.getAccounts() returned, without copying it; may be null.
     */
    private List<Account> accounts;
    /**
     * Left null when accounts is null or empty.
     */
    private Account account;
    /**
     * Per-user texts by locale key; Utils.getLocaleValue looks here before the app's locale file.
     */
    private Map<String, String> localeData;

    /**
     * The active account is the one whose customerId is the customer's, else the first one.
     */
    public User(CustomerResponse customer) {
        this.id = customer.getId();
        this.customerId = customer.getCustomerId();
        this.accountId = customer.getAccountId();
        this.appSessionId = customer.getAppSessionId();
        this.firstName = customer.getFirstName();
        this.lastName = customer.getLastName();
        this.email = customer.getEmail();
        this.accounts = customer.getAccounts();
        this.localeData = customer.getLocaleData();
        if (accounts != null && !accounts.isEmpty()) {
            for (Account a : accounts) {
                // The null check skips accounts without a customerId. If the user's own customerId
                // is null, no account matches and the first is used. Example: customerId "c2" with
                // accounts c1, c2 picks the second; with c1, c3 it falls back to c1.
                if (a.getCustomerId() != null && a.getCustomerId().equals(customerId)) {
                    account = a;
                    break;
                }
            }
            if (account == null)
                account = accounts.get(0);
        }
    }

    public String getId() {
        return id;
    }

    public String getCustomerId() {
        return customerId;
    }

    /**
     * Only the id changes; account is not re-chosen to match it.
     */
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getAppSessionId() {
        return appSessionId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public List<Account> getAccounts() {
        return accounts;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public Map<String, String> getLocaleData() {
        return localeData;
    }
}
