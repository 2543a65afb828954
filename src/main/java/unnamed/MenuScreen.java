/*
 * Provides the shared base for menu states: it loads menu resources, builds the options submenu,
 * and runs background music under the saved settings. start() takes fonts and images from the
 * game's asset cache, loads saved settings, wires the volume and hints items, and loads a music
 * player from an archive entry. It raises progress as it goes so renderPaused can draw a loading
 * bar. tick() must run every frame to copy keys, poll playback, count down the music delay and
 * animate icons. handleKey pushes item changes into settings and the player, and dispose() saves
 * settings and releases the player.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class MenuScreen implements GameState
{
    public GameCanvas app;
    
    public KeyState keys;
    
    /**
     * Load fraction out of 0x10000. start() raises it in steps of 0x1000 (1024 << 2) and ends at
     * 0x7000. renderPaused draws the bar only while it is at most 0x10000.
     */
    public int progress = 0x0000;
    
    public BitmapFont loadingFont = null;
    
    public Image fillImage = null;
    
    public SubMenu menu;
    
    public SubMenu menuOptions;
    /**
     * Pending song start, counted down by dt in tick(). It is active only while positive.
     */
    public int musicDelay;
    public int musicRepeats;
    
    public Image iconImage;
    public Image hintIcons;
    
    public Settings settings;
    
    public MusicPlayer player;
    
    @Override
    public abstract int update(int dt);
    
    @Override
    public abstract void render(Graphics g);
    
    @Override
    public abstract void onPause();
    
    @Override
    public abstract void onResume();
    
    @Override
    public void start()
    {
        BitmapFont normalFont;
        BitmapFont activeFont;
        
        // app must be an AssetGame here, or this cast throws.
        ResourceCache assets = ((AssetGame) app).assets;
        
        normalFont = (BitmapFont) assets.get("fontMenuNormal");
        activeFont = (BitmapFont) assets.get("fontMenuActive");
        
        normalFont.charSpacing = 1;
        activeFont.charSpacing = 1;
        
        normalFont.spaceWidth = 3;
        activeFont.spaceWidth = 3;
        
        loadingFont = normalFont;
        
        progress = 1024 << 2;
        
        keys = new KeyState(app.keys);
        
        progress = 1024 << 3;
        
        settings = new Settings();
        settings.loadRecord();
        
        progress = 1024 << 3 | 1024 << 2;
        
        MenuItem itemBack = new MenuItem("BACK", -100);
        
        progress = 1024 << 4;
        
        menuOptions = new SubMenu("OPTIONS", 2);
        // Items start at the saved levels, so loadRecord must run before this.
        menuOptions.addItem(
                itemVolume = new MenuItem("VOL:", settings.volume, TutorialData.volumeLabels, 2));
        menuOptions.addItem(itemHints = new MenuItem("HINTS:", settings.hints, TutorialData.toggleLabels, 2));
        menuOptions.addItem(itemBack);
        
        progress = 1024 << 4 | 1024 << 2;
        
        SubMenu.setFonts(normalFont, activeFont, null, null);
        
        SubMenu.setSpacing(2);
        
        progress = 1024 << 4 | 1024 << 3;
        
        // A failed load is swallowed, and any image fields not yet assigned keep their earlier
        // values. setIcons below still runs with whatever iconSheet holds.
        try
        {
            iconSheet = new SpriteSheet(assets.getImage(7), 20);
            iconImage = assets.getImage(13);
            hintIcons = assets.getImage(14);
        }
        catch (Exception e)
        {
        }
        
        iconAnimator = new Oscillator();
        iconAnimator.configure(0, 10, 0x100000, 2);
        
        SubMenu.setIcons(iconSheet, iconAnimator, 5, 4);
        
        progress = 1024 << 4 | 1024 << 3 | 1024 << 2;
        
        player = new MusicPlayer();
        // At zero, tick() starts no music until something sets the delay positive again.
        musicDelay = 0;
        byte[] soundData = ((AssetGame) app).archive.readEntry(20);
        player.loadFromBytes(soundData);
    }
    
    @Override
    public void dispose()
    {
        // Saves the current volume and hints before the shared submenu state is reset.
        settings.saveRecord();
        SubMenu.reset();
        
        player.release();
    }
    
    public void tick(int dt)
    {
        keys.setKeys(app.keys);
        player.pollPlayback(dt);
        
        // musicDelay counts down by elapsed time. The song starts on the tick where it reaches zero,
        // and only if the volume is still above zero then.
        if (musicDelay > 0)
        {
            musicDelay -= dt;
            
            if (musicDelay <= 0 && settings.volume > 0)
            {
                player.play(musicRepeats);

                // This maps the level onto 0..0x10000. With 6 labels, level 2 gives 2 * 0x10000 /
                // 5 = 0x6666.
                player.setVolume(
                        (settings.volume * 0x10000) / (TutorialData.volumeLabels.length - 1));
            }
        }
        
        iconAnimator.advance(dt);
    }
    
    public MenuItem itemVolume;
    public MenuItem itemHints;
    
    public Oscillator iconAnimator;
    
    @Override
    public void renderPaused(Graphics g)
    {
        // Clears the whole 176x208 screen to white before drawing the loading text and bar.
        g.setColor(0xFFFFFFFF);
        
        g.setClip(0, 0, 176, 208);
        g.fillRect(0, 0, 176, 208);
        
        if (loadingFont != null)
        {
            loadingFont.drawString(g, "LOADING...", 2, 185, 0x11);
        }
        
        if (progress <= 0x10000)
        {
            // The width scales from 0 to 170 pixels by progress, so at 0x7000 it covers about 7/16
            // of the bar, roughly 74 pixels.
            int barWidth = MathUtil.lerp(0, 170, progress);
            
            g.setClip(0, 0, 176, 208);
            g.setColor(0xFF000000);
            g.drawRect(1, 196, 173, 10);
            g.setColor(0xFF929292);
            g.fillRect(3, 198, barWidth, 7);
        }
    }
    
    public SpriteSheet iconSheet;
    
    public void handleKey(int key)
    {
        switch (key)
        {
            // Steps the selected item when it is visible, then falls into the -98 case so the new
            // value takes effect.
            case -97:
                
                if (menu.getSelectedItem().isVisible())
                {
                    menu.getSelectedItem().increment(1);
                }
                // falls through to apply the changed value
            case -98:
            {
                MenuItem item = menu.getSelectedItem();
                
                if (item == itemVolume)
                {
                    int prev = settings.volume;
                    
                    settings.volume = item.selected;
                    
                    if (settings.volume > 0)
                    {
                        // Raising the volume from zero sets a one-unit delay, so the next tick
                        // with dt >= 1 takes the delay to zero and starts the song.
                        if (prev == 0)
                        {
                            musicDelay = 1;
                        }
                        
                        player.setVolume((settings.volume * 0x10000) / (TutorialData.volumeLabels.length - 1));
                    }
                    else
                    {
                        // At volume zero playback stops, and tick() will not restart it while the
                        // volume stays zero.
                        player.stop();
                    }
                }
                
                if (item == itemHints)
                {
                    // Hints are stored only in settings; they reach disk when dispose() saves the
                    // record.
                    settings.hints = item.selected;
                }
                break;
            }
            default:
                break;
        }
    }
}
