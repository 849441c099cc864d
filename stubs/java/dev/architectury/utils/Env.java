// Replacement for Architectury's dev.architectury.utils.Env: the side the game runs as.
package dev.architectury.utils;

public enum Env {
    CLIENT,
    SERVER
}
