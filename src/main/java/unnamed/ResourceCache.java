/*
 * Memoizes archive entries and images in one Hashtable keyed by the archive's toString plus the
 * entry index, so a repeat request returns the same object. With the no-argument constructor the
 * archive is null and only get, put and createBlankImage work.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

public class ResourceCache {

    private Hashtable cache = new Hashtable();
    private ResourceArchive archive;

    public ResourceCache() {
    }

    public ResourceCache(ResourceArchive archive) {
        this.archive = archive;
    }

    public Image getImage(int index) {
        // Images and byte entries share this key form, so an index read once as an image must not
        // then be read as bytes, or the cast fails.
        String key = archive.toString() + index;
        if (!cache.containsKey(key)) {
            byte[] data = archive.readEntry(index);
            cache.put(key, Image.createImage(data, 0, data.length));
        }
        return (Image) cache.get(key);
    }

    public Image createBlankImage(String name, int width, int height) {
        String id = name + "_" + width + "x" + height;
        if (!cache.containsKey(id)) {
            Image bmp = Image.createImage(width, height);
            cache.put(id, bmp);
        }
        return (Image) cache.get(id);
    }

    public byte[] getBytes(int index) {
        String key = archive.toString() + index;
        if (!cache.containsKey(key)) {
            cache.put(key, archive.readEntry(index));
        }
        return (byte[]) cache.get(key);
    }

    public Object get(String key) {
        return cache.get(key);
    }

    public void put(String key, Object resource) {
        cache.put(key, resource);
    }

}
