package model;

/** Notification channel kinds; ordinal + 1 is the channel number stored in preferences. */
public enum ChannelType {
    Notice, Marketing
}
