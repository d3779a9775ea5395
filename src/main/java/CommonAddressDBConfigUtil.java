import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;
import com.symeza.symeza.cn_sy_10125.commonaddress.CommonAddressData;

public class CommonAddressDBConfigUtil extends OrmLiteConfigUtil {
    private static final Class<?>[] classes = new Class[]{
            CommonAddressData.class
    };

    /**
     * Writes ORMLite table config for each listed class into commonaddress_db_config.txt when run
     * as a standalone program.
     */
    public static void main(String[] args) throws Exception {
        writeConfigFile("commonaddress_db_config.txt", classes);
    }
}
