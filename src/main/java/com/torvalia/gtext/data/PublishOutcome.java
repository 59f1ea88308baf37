package com.torvalia.gtext.data;

import enumsupport.EnumEntriesFactory;

public enum PublishOutcome {
    PENDING,
    PUBLISHED,
    UNAVAILABLE,
    FAILED,
    SUPERSEDED;

    /**
     * Built once in the static block from values(), in declaration order.
     */
    private static final enumlists.EnumEntryList entries;

    public static enumlists.EnumEntryList getEntries() {
        return entries;
    }

    static {
        PublishOutcome[] arrayOfPublishOutcome = values();
        entries = EnumEntriesFactory.create(arrayOfPublishOutcome);
    }
}
