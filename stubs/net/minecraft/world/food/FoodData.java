// Stand-in for Minecraft's FoodData: only what Tensura Minesura calls.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = Math.max(0, Math.min(20, foodLevel));
    }

    public float getSaturationLevel() {
        return saturationLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = Math.max(0.0F, Math.min(saturation, foodLevel));
    }

    public float getExhaustionLevel() {
        return exhaustionLevel;
    }

    public void addExhaustion(float exhaustion) {
        this.exhaustionLevel = Math.min(exhaustionLevel + exhaustion, 40.0F);
    }

    public void eat(int food, float saturationModifier) {
        setFoodLevel(foodLevel + food);
        setSaturation(saturationLevel + food * saturationModifier * 2.0F);
    }

    public boolean needsFood() {
        return foodLevel < 20;
    }

    /** Each 4 points of exhaustion take one point of saturation, or of food once saturation is gone. */
    public void tick() {
        // This stub drains all stored exhaustion in one tick and never heals or starves the
        // player. Minecraft spends at most 4 exhaustion per tick and also heals or starves them.
        while (exhaustionLevel >= 4.0F) {
            exhaustionLevel -= 4.0F;
            if (saturationLevel > 0.0F) {
                saturationLevel = Math.max(saturationLevel - 1.0F, 0.0F);
            } else {
                foodLevel = Math.max(foodLevel - 1, 0);
            }
        }
    }
}
