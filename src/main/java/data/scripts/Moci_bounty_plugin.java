package data.scripts;

import com.fs.starfarer.api.BaseModPlugin;
import com.fs.starfarer.api.Global;
import com.fs.starfarer.api.PluginPick;
import com.fs.starfarer.api.campaign.CampaignPlugin;
import com.fs.starfarer.api.combat.AutofireAIPlugin;
import com.fs.starfarer.api.combat.ShipAIPlugin;
import com.fs.starfarer.api.combat.ShipAPI;
import com.fs.starfarer.api.combat.WeaponAPI;
import com.fs.starfarer.api.fleet.FleetMemberAPI;

import data.scripts.weapons.ai.Moci_Weapon1AI;
import data.scripts.weapons.ai.Moci_shieldModuleAI;

import org.apache.log4j.Logger;
import org.dark.shaders.light.LightData;
import org.dark.shaders.util.ShaderLib;
import org.dark.shaders.util.TextureData;

/**
 * Mod entry point. It loads shader data and tail textures at startup, assigns custom ship and
 * autofire AI, and sets a sector memory flag on each load.
 */
public class Moci_bounty_plugin extends BaseModPlugin
{

    private static final Logger log = Global.getLogger(Moci_bounty_plugin.class);
    
    // 模组ID与标志
    private static final String MOD_ID_TO_CHECK = "lazyXmoci bountypack";
    /**
     * Set to true when MOD_ID_TO_CHECK is not enabled, and false when it is.
     */
    private static final String MEMORY_KEY = "$Moci_BountyExtension_unable";
    
    // 定义尾巴三段贴图的可配置路径 (和CombatPlugin保持一致) 
    private static final String TAIL_S_SPRITE_PATH = "graphics/ships/Mobile_Suit/Moci_ReinWeissRitter/tail/ReinWeissRitter_tail_s.png"; 
    /**
     * These paths must match the ones in Moci_TailCombatPlugin, so the textures loaded here are
     * the ones the combat plugin fetches.
     */
    private static final String TAIL_M_SPRITE_PATH = "graphics/ships/Mobile_Suit/Moci_ReinWeissRitter/tail/ReinWeissRitter_tail_m.png"; 
    private static final String TAIL_L_SPRITE_PATH = "graphics/ships/Mobile_Suit/Moci_ReinWeissRitter/tail/ReinWeissRitter_tail_l.png";

    /**
     * Initializes the ShaderLib and loads light and texture data.
     * Must be run once on mod load.
     */
    public static void initShaderLib()
    {
        // ShaderLib must be initialised before its light and texture CSVs are read.
        ShaderLib.init();
        LightData.readLightDataCSV("data/lights/Moci_light_data.csv"); // Load data/lights/Moci_light_data.csv into LightData
        TextureData.readTextureDataCSV("data/lights/Moci_texture_data.csv"); // Load data/lights/Moci_texture_data.csv into TextureData
    }

    // =========================================================================
    // 【AI配置部分】
    // =========================================================================

    // 当引擎准备创建一个舰船时，会调用这个方法
    @Override
    public PluginPick<ShipAIPlugin> pickShipAI(FleetMemberAPI member, ShipAPI ship) {
        // 使用 .../getHullId() 来精确判断是哪艘船
        switch (ship.getHullSpec().getHullId()) {
            // 注意：这里的ID必须和你的.ship文件里的 "hullId" 一致

            case "Moci_RX-93_v2_shield":
                // 返回指定的护盾模块AI脚本
                return new PluginPick<ShipAIPlugin>(new Moci_shieldModuleAI(ship), CampaignPlugin.PickPriority.HIGHEST);

            // All three shield hulls share one AI class, with a new instance per ship at HIGHEST
            // priority.
            case "Moci_RX-93_v2_shield_hws":
                // 返回指定的护盾模块AI脚本
                return new PluginPick<ShipAIPlugin>(new Moci_shieldModuleAI(ship), CampaignPlugin.PickPriority.HIGHEST);

            case "Moci_MSN-04-2_shield":
                // 返回指定的护盾模块AI脚本
                return new PluginPick<ShipAIPlugin>(new Moci_shieldModuleAI(ship), CampaignPlugin.PickPriority.HIGHEST);

            
            // 如果有更多自定义AI的船，可以在这里继续写 case

            // 默认情况，返回null，让游戏使用它自带的AI
            default:
                // Returning null makes no pick, leaving the ship on the game's own AI.
                return null;
        }
    }

    @Override
    public PluginPick<AutofireAIPlugin> pickWeaponAutofireAI(WeaponAPI weapon) {
        // We check which weapon needs the custom AI
        switch (weapon.getId()) {
            // Matched on the weapon's spec ID, not its slot ID.
            case "Moci_Weapon1":
                // We give this weapon our custom AI script.
                return new PluginPick<AutofireAIPlugin>(new Moci_Weapon1AI(weapon), CampaignPlugin.PickPriority.HIGHEST);
            default:
                // For all other weapons, tell the game to use its default AI logic.
                return null;
        }
    }

    @Override
    public void onApplicationLoad() throws Exception {
        // Initialize ShaderLib
        initShaderLib();
        
        // 确保资源加载
        try {
            // A failure here is swallowed; the combat plugin handles a missing sprite or a zero
            // height on its own.
            Global.getSettings().loadTexture(TAIL_S_SPRITE_PATH);
            Global.getSettings().loadTexture(TAIL_M_SPRITE_PATH);
            Global.getSettings().loadTexture(TAIL_L_SPRITE_PATH);
        } catch (Exception e) { 
        }
    }
    
    /**
     * Re-checked on every load, so enabling or disabling the other mod between sessions updates
     * the flag.
     */
    @Override
    public void onGameLoad(boolean newGame) {
        // 使用 getModManager() 提供的接口来检查模组是否已加载。
        boolean isExtensionModEnabled = Global.getSettings().getModManager().isModEnabled(MOD_ID_TO_CHECK);
        

        // 如果扩展模组未启用，则设置标志为 true (禁用功能)
        // 如果已启用，则设置标志为 false (启用功能)
        Global.getSector().getMemoryWithoutUpdate().set(MEMORY_KEY, !isExtensionModEnabled);
    }

    /**
     * Calls onGameLoad so a new sector gets the flag as well.
     */
    @Override
    public void onNewGame() {
        // 确保在创建新游戏时也进行一次检查
        onGameLoad(true);
    }
}
