/*
 * Groups two notification enums, one of statuses and one of types, with an empty nested Lock
 * class; one Lock instance is created when the class loads and held in a private static field.
 */
package com.app.social;

public abstract class GameServices
{

    private static GameServices.Lock lock = new GameServices.Lock();

    public enum NotificationStatus
    {
        None,
        Submitting,
        Downloading,
        Error,
        Success,
        NewResources,
        UserPresenceOnLine,
        UserPresenceOffline,
        NewMessage,
        Multiplayer,
        NetworkOffline;

        private NotificationStatus()
        {
        }
    }

    public enum NotificationType
    {
        Foreground,
        Login,
        Challenge,
        HighScore,
        Leaderboard,
        Achievement,
        SocialNotification,
        Presence,
        Multiplayer;

        private NotificationType()
        {
        }
    }

    public static final class Lock
    {
    }
}
