/*
 * One conversion pass that reads and updates the shared ConvertContext in place.
 */
package com.aliyun.odps.lot.cbo.converter.pot.handler;

import com.aliyun.odps.lot.cbo.converter.pot.PotConverter;

public interface Handler {

    void execute(PotConverter.ConvertContext convertContext);
}
