// Stand-in for Mojang's authlib GameProfile: only what Tensura Minesura calls.
package com.mojang.authlib;

public class GameProfile {
}
