/*
 * Backs the document list, showing each item's title and an icon chosen from the extension of its
 * data URL. A null or empty list gives zero rows; setContents only swaps the list, so the caller
 * must then call notifyDataSetChanged, as DocumentActivity.updateUI does. Rows are recycled
 * through a ViewHolder kept in each row's tag.
 */
package br.com.brivavio.mobilesolution.component.documents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.domain.gallery.valueobjects.DocumentItemVO;
import br.com.brivavio.mobilesolution.uikit.view.AsyncImageViewGroup;

import java.util.List;

public class DocumentListAdapter extends BaseAdapter{

	private Context context;
	
	private List<DocumentItemVO> documents;
	
	public DocumentListAdapter(Context context, List<DocumentItemVO> documents) {
		this.context = context;
		this.documents = documents;
	}
	
	@Override
	public int getCount() {
		// Null and empty lists both count as zero rows.
		return (documents != null && documents.size() > 0 ? documents.size() : 0);
	}

	@Override
	public DocumentItemVO getItem(int position) {
		// Returns null for a null or empty list; an out-of-range position on a non-empty list
		// throws from List.get.
		return (documents != null && documents.size() > 0 ? documents.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's content id, so rows loaded for one content share the same id.
		return (documents != null && documents.size() > 0 ? getItem(position).getContentId() : 0);
	}

	@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		
 		// A new row is inflated and its views looked up once; a recycled row reuses the holder
 		// stored in its tag.
 		if (convertView == null) {
			
			convertView = LayoutInflater.from(this.context).inflate(R.layout.document_list_item, null);
			holder = new ViewHolder();
			holder.name = (TextView)convertView.findViewById(R.id.documentItemName);
			holder.date = (TextView)convertView.findViewById(R.id.documentItemDate);
			holder.asyncImageViewGroup = (AsyncImageViewGroup)convertView.findViewById(R.id.imageContainer);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		holder.name.setText(getItem(position).getTitle());
		
		//Captura a URL do arquivo 
		String url = getItem(position).getDataUrl();
		
		// With no URL the unknown-file icon is set, so a recycled row does not keep its earlier icon.
		if(url != null) {
	
			//Captura a extensão do arquivo no final doa URL, ex: .doc, .pdf
			String ext = url.substring(url.lastIndexOf(".")+1, url.length()).toLowerCase();
			
			//formata a imagem com base na extensão do arquivo
			if("png".equals(ext) || "jpg".equals(ext) || "gif".equals(ext)) {
				//imagem
				holder.asyncImageViewGroup.setImageResource(R.drawable.file_unknown);
			} else if("doc".equals(ext) || "docx".equals(ext)) {
				//word
				holder.asyncImageViewGroup.setImageResource(R.drawable.file_doc);
			} else if("xls".equals(ext) || "xlsx".equals(ext)) {
				//excel
				holder.asyncImageViewGroup.setImageResource(R.drawable.file_xls);
			} else if("ppt".equals(ext) || "pptx".equals(ext)) {
				//powerpoint
				holder.asyncImageViewGroup.setImageResource(R.drawable.file_ppt);
			} else if("txt".equals(ext)) {
				//texto
				holder.asyncImageViewGroup.setImageResource(R.drawable.file_txt);
			} else if("pdf".equals(ext)) {
				//pdf
				holder.asyncImageViewGroup.setImageResource(R.drawable.file_pdf);
			} else { //outros tipos
				// Reached for any unlisted extension, including a URL with no dot, where the whole
				// lower-cased URL becomes the extension, e.g. "readme"; image types above get the
				// same icon.
				holder.asyncImageViewGroup.setImageResource(R.drawable.file_unknown);
			}
		} else {
			holder.asyncImageViewGroup.setImageResource(R.drawable.file_unknown);
		}
		
		return convertView;
	}

	/**
	 * Does not notify observers; the list only refreshes after notifyDataSetChanged is called.
	 */
	public void setContents(List<DocumentItemVO> documents) {
		this.documents = documents;
	}
	
	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated.
	 */
	class ViewHolder {
		public TextView name;
		public TextView date;
		public AsyncImageViewGroup asyncImageViewGroup;
	}
}
