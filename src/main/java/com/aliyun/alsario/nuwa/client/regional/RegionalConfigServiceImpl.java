/*
 * Reads configuration files from a remote Nuwa domain through a NuwaClient built once in the
 * constructor from the context's address and credentials. Address and credentials are therefore
 * fixed at construction, while the domain is read from the context on each readFile call.
 */
package com.aliyun.alsario.nuwa.client.regional;

import com.aliyun.alsario.nuwa.common.exception.FileNotExistException;
import com.aliyun.nuwa.AccessCredential;
import com.aliyun.nuwa.NuwaClient;
import com.aliyun.nuwa.NuwaClientConfiguration;
import com.aliyun.nuwa.NuwaClientFactory;
import com.aliyun.nuwa.NuwaFile;
import com.aliyun.nuwa.service.DefaultNuwaClientFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RegionalConfigServiceImpl implements RegionalConfigService {

    private static final Logger logger = LoggerFactory.getLogger(RegionalConfigServiceImpl.class);

    private Context context;

    private NuwaClient client;

    public RegionalConfigServiceImpl(Context context){
        this.context = context;
        init();
    }

    private void init(){
        NuwaClientFactory factory = new DefaultNuwaClientFactory();
        NuwaClientConfiguration conf = new NuwaClientConfiguration();
        // An address such as "host:8080" yields that host and port 8080. A non-numeric port makes
        // parseInt throw out of the constructor.
        String[] addr = context.getDnsAddr().split(":");
        conf.setHost(addr[0]);
        // default to port 80 when the address has no port part
        conf.setPort(addr.length < 2 ? 80 : Integer.parseInt(addr[1]));

        AccessCredential ac = new AccessCredential();
        ac.setAccessKey(context.getKeyId());
        ac.setSecret(context.getSecretKey());
        client = factory.create(conf, ac);
    }

    @Override
    public String readFile(String path, int timeout) throws FileNotExistException {

        // A missing file becomes FileNotExistException rather than an empty result, and
        // RegionalRestfulConfigGenerator turns that into ParameterInvalidException.
        NuwaFile file = client.readFile(context.getDomain(), path);
        if (!file.isExisted()) {
            throw new FileNotExistException(
                "fail to update the latest nuwa_config.json, file not exist, path = " + path
            );
        }
        return new String(file.getContent());
    }
}
