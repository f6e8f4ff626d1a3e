// Stand-in for Tensura Reincarnated's TensuraSkillEvents: only what Tensura Minesura calls.
package io.github.manasmods.tensura.event;

public class TensuraSkillEvents {
}
