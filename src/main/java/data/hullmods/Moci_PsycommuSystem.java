/*
 * While the ship's system is active, this hullmod does four things. It makes the ship and its
 * first station-slot module collide as fighters. It halves energy and ballistic weapon flux costs
 * and multiplies their rate of fire by 1.5. It adds a green jitter and sprays rings of green
 * particles. When the system turns off, it restores the saved collision classes and removes the
 * stat changes. Each ship's state sits in the ship's custom data and is created on the first call.
 * A non-null saved ship collision class marks that the collision switch is in effect, so each
 * activation switches once and each deactivation restores once.
 */
package data.hullmods;

import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.combat.BaseHullMod;
import com.fs.starfarer.api.combat.CollisionClass;
import com.fs.starfarer.api.combat.CombatEngineAPI;
import com.fs.starfarer.api.combat.MutableShipStatsAPI;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.ui.Alignment;
import com.fs.starfarer.api.ui.TooltipMakerAPI;
import com.fs.starfarer.api.util.IntervalUtil;
import com.fs.starfarer.api.util.Misc;

import java.awt.Color;

import org.lwjgl.util.vector.Vector2f;

/**
 * 灵波驱动模块。
 * 启动战术系统时：武器幅能消耗降低、射击速率增加。
 * 同时可穿越其他战斗单位与障碍物。
 */
public class Moci_PsycommuSystem extends BaseHullMod {

        /**
         * One ship's switch and particle timer, kept in the ship's custom data: one instance of
         * this hullmod serves every ship that carries it.
         */
        private static class SwitchState {
            // 用于控制碰撞的对象引用
            private ShipAPI shield = null;
            /**
             * The ship's collision class from before activation. Null means no switch is in
             * effect.
             */
            private CollisionClass shipCollisionClass = null;
            /**
             * The module's original class. It is restored only when this value and shield are both
             * set.
             */
            private CollisionClass moduleCollisionClass = null;

            //实例化一个标准定时间隔器
            private IntervalUtil particleInterval = new IntervalUtil(PARTICLE_INTERVAL, PARTICLE_INTERVAL);
        }

        // 绿色震动颜色（紧贴船体内部）
        private static final Color JITTER_COLOR = new Color(0, 255,0, 100);

        // 粒子效果颜色（绿色）
        private static final Color PARTICLE_EDGE_COLOR = new Color(80, 255, 0, 197);

        // 粒子生成间隔（每0.1秒生成一批）
        private static final float PARTICLE_INTERVAL = 0.1f;

        @Override
        public void advanceInCombat(ShipAPI ship, float amount) {
            if(ship==null)return;
            if(ship.getSystem()==null)return;

            // Created lazily on the first combat frame. A ship without a system returns above and
            // never gets this state.
            SwitchState state = (SwitchState) ship.getCustomData().get("Moci_PsycommuSystem");
            if (state == null) {
                state = new SwitchState();
                ship.setCustomData("Moci_PsycommuSystem", state);
            }
            boolean systemActive = ship.getSystem().isActive();

            if (systemActive) {
                // 启动时：切换碰撞
                if (state.shipCollisionClass == null) {
                    // Saving only while the field is null keeps the true original class. If this
                    // were saved on every active frame, it would record FIGHTER after the first
                    // switch.
                    state.shipCollisionClass = ship.getCollisionClass();
                    ship.setCollisionClass(CollisionClass.FIGHTER);

                    // 查找第一个挂载在站位槽上的模块并设置碰撞
                    for (ShipAPI module : ship.getChildModulesCopy()) {
                        // Only a module on a station slot qualifies. The first one found is
                        // switched, and any others keep their collision class.
                        if (module.getStationSlot() != null) {
                            state.shield = module;
                            break;
                        }
                    }
                    if (state.shield != null) {
                        state.moduleCollisionClass = state.shield.getCollisionClass();
                        state.shield.setCollisionClass(CollisionClass.FIGHTER);
                    }
                }

                // The stat changes are re-applied on every active frame under one id. Modifying a
                // stat again under the same id replaces the earlier change instead of stacking it.
                MutableShipStatsAPI stats = ship.getMutableStats();

                // 武器幅能消耗降低（仅武器，不影响引擎和系统）
                stats.getEnergyWeaponFluxCostMod().modifyMult("Moci_PsycommuSystem", 0.5f);
                stats.getBallisticWeaponFluxCostMod().modifyMult("Moci_PsycommuSystem", 0.5f);

                // 武器射速提高
                stats.getEnergyRoFMult().modifyMult("Moci_PsycommuSystem", 1.5f);
                stats.getBallisticRoFMult().modifyMult("Moci_PsycommuSystem", 1.5f);

                //增加震动
                ship.setJitterUnder(ship,JITTER_COLOR,0.80f,30,0,10f);

                // 生成粒子效果
                state.particleInterval.advance(amount);
                // The timer only advances while the system is active, so its progress carries over
                // from one activation to the next.
                if (state.particleInterval.intervalElapsed()) {
                    spawnParticles(ship);
                }
            } else {

                // 关闭时：还原碰撞
                if (state.shipCollisionClass != null) {
                    // The saved class is cleared after it is restored, so the next activation
                    // saves the ship's class afresh.
                    ship.setCollisionClass(state.shipCollisionClass);
                    state.shipCollisionClass = null;

                    // Clearing shield means the next activation searches the child modules again
                    // instead of reusing this one.
                    if (state.shield != null && state.moduleCollisionClass != null) {
                        state.shield.setCollisionClass(state.moduleCollisionClass);
                        state.moduleCollisionClass = null;
                        state.shield = null;
                    }
                }

                MutableShipStatsAPI stats = ship.getMutableStats();

                // 移除武器幅能消耗加成
                stats.getEnergyWeaponFluxCostMod().unmodify("Moci_PsycommuSystem");
                stats.getBallisticWeaponFluxCostMod().unmodify("Moci_PsycommuSystem");

                // 移除武器射速加成
                stats.getEnergyRoFMult().unmodify("Moci_PsycommuSystem");
                stats.getBallisticRoFMult().unmodify("Moci_PsycommuSystem");
            }
        }

        /**
         * 在船体周围生成绿色粒子
         */
        private void spawnParticles(ShipAPI ship) {
            CombatEngineAPI engine = Global.getCombatEngine();
            // Without a combat engine there is nowhere to add particles, so this frame's burst is
            // skipped.
            if (engine == null) return;

            Vector2f shipLocation = ship.getLocation();
            Vector2f shipVelocity = ship.getVelocity();

            // 在距船体中心50单位处生成20个粒子
                for (int i = 0; i < 20; i++) {
                // 随机角度
                float angle = (float) (Math.random() * 360f);

                // 固定距离50
                Vector2f offset = new Vector2f(
                        (float) Math.cos(Math.toRadians(angle)) * 50f,
                        (float) Math.sin(Math.toRadians(angle)) * 50f
                );

                // Each particle starts on a circle of radius 50 around the ship's centre.
                Vector2f loc = Vector2f.add(shipLocation, offset, null);

                // 粒子速度：径向向外
                Vector2f vel = new Vector2f(offset.x, offset.y);
                // The offset always has length 50, so normalising is well-defined. For example, an
                // angle of 90° gives offset (0, 50), which becomes (0, 150) after scaling, plus
                // the ship's velocity.
                vel.normalise();
                vel.scale(150f); // 基础径向速度
                // Adding the ship's velocity keeps the ring centred on a moving ship while it
                // spreads outward.
                Vector2f.add(vel, shipVelocity, vel); // 继承船体速度

                // 生成绿色粒子
                engine.addHitParticle(
                        loc,
                        vel,
                        5f,  // 大小
                        2f,   // 亮度
                        0.75f,   // 持续时间
                        PARTICLE_EDGE_COLOR
                );
            }
        }

        @Override
        public boolean shouldAddDescriptionToTooltip(ShipAPI.HullSize hullSize, ShipAPI ship, boolean isForModSpec)
        {
            // Returning false hides the standard description text, so the section added below is
            // all the tooltip shows.
            return false;
        }

    @Override
    public void addPostDescriptionSection(TooltipMakerAPI tooltip, ShipAPI.HullSize hullSize, ShipAPI ship, float width, boolean isForModSpec) {
        float pad = 3f;
        float opad = 10f;

        Color h = Misc.getHighlightColor();
        Color good = Misc.getPositiveHighlightColor();

        tooltip.addPara("通过增幅脑电波来让舰船的操作更加得心应手，使得驾驶员可以做出原本难以想象的动作。", opad);

        tooltip.addSectionHeading("战术系统启动时激活以下效果", new Color(151, 255, 0,255), new Color(160, 255, 0, 50), Alignment.MID, opad);
        // These percentages are literal strings. They match the 1.5 rate-of-fire and 0.5 flux-cost
        // multipliers, so changing those multipliers means editing this text too.
        tooltip.addPara("- 武器射速提高 %s ", pad, good, "50%");
        tooltip.addPara("- 武器幅能消耗降低 %s ", pad, good, "50%");
        tooltip.addPara("- 获得穿越 %s 和 %s 的能力", pad, h, "舰船", "障碍物");
    }
    }
