// Stand-in for NeoForge's ScreenEvent: only what Tensura Minesura calls.
package net.neoforged.neoforge.client.event;

public class ScreenEvent {
    public static class Render {
        public static class Post {
        }
    }
    public static class MouseButtonPressed {
        public static class Pre {
        }
    }
    public static class Closing {
    }
    public static class Init {
        public static class Post {
        }
    }
}
