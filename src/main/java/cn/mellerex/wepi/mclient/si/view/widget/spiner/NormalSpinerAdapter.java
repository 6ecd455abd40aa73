/*
 * Binds NormalSpinerItemData items through AbstractSpinerAdapter, and adds only a constructor that
 * passes the context on.
 */
package cn.mellerex.wepi.mclient.si.view.widget.spiner;

import android.content.Context;

import cn.mellerex.wepi.mclient.si.entity.NormalSpinerItemData;

public class NormalSpinerAdapter extends AbstractSpinerAdapter<NormalSpinerItemData>{
    
    public NormalSpinerAdapter(Context context){
        super(context);
    }
}
