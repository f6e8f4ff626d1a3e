// Stand-in for Architectury's EventResult: only what Tensura Minesura calls.
package dev.architectury.event;

public class EventResult {
}
