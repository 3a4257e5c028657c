/*
 * Holds one mailbox name and converts lists of mailboxes to and from a single string with one name
 * per line.
 */
package com.telteno.fsav4mse.scheduling.mse7;

import java.util.ArrayList;
import java.util.List;

final class Mailbox {

    /**
     * An empty input yields a list of one mailbox with an empty name, since split returns the
     * whole input when no separator occurs; trailing empty lines are dropped by split.
     */
    public static List<Mailbox> deserializeMailboxes(String mailboxes) {
        List<Mailbox> mailboxesList = new ArrayList<Mailbox>();
        for (String mailboxName : mailboxes.split("\n")) {
            mailboxesList.add(new Mailbox(mailboxName));
        }

        return mailboxesList;
    }

    public static String serializeMailboxes(List<Mailbox> mailboxes) {
        StringBuilder result = new StringBuilder();

        for (Mailbox mailbox : mailboxes) {
            if (0 < result.length()) {
                result.append("\n");
            }
            result.append(mailbox.getName());
        }

        return result.toString();
    }

    private String name;

    public Mailbox(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
