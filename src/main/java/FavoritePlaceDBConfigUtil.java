import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.symeza.symeza.cn_sy_10125.favoriteplace.FavoritePlaceData;

public class FavoritePlaceDBConfigUtil extends OrmLiteConfigUtil {
    private static final Class<?>[] classes = new Class[]{
            FavoritePlaceData.class
    };

    /**
     * Writes ORMLite table config for each listed class into favoriteplace_db_config.txt when run
     * as a standalone program.
     */
    public static void main(String[] args) throws Exception {
        writeConfigFile("favoriteplace_db_config.txt", classes);
    }
}
