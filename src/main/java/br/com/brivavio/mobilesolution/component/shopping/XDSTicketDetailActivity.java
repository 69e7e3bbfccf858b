/*
 * Lists a ticket's fields, taken from the serialized TicketVO in the intent, as rows with section
 * headers. Fields are sorted by section order, grouped by section name in first-seen order and
 * sorted by field order inside each group. Only fields whose type is 6 are inflated into the main
 * container, and within a section only the first of those rows shows its header.
 */
package br.com.brivavio.mobilesolution.component.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.brivavio.mobilesolution.component.ComponentDetailActivity;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.TicketFieldVO;
import br.com.brivavio.mobilesolution.domain.shopping.valueobjects.TicketVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class XDSTicketDetailActivity extends ComponentDetailActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These extras are read before super.onCreate, so the inherited icon bytes are set when
        // the base class creates itself.
        Bundle bundle = getIntent().getExtras();
        componentIconDrawableBytes = bundle
                .getByteArray("componentIconDrawableBytes");
        TicketVO ticketVO = (TicketVO) bundle
                .getSerializable("ticketVO");

        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.shopping_ticket_detail_main);
        super.getSupportActionBar().setTitle(R.string.ticket_detail_title);

        // A copy, so the sorts below do not reorder the ticket's own list.
        List<TicketFieldVO> fields = new ArrayList<TicketFieldVO>(
                ticketVO.getTicketFieldVOList());

        // A stable sort by section order; every field needs a non-null section order, because
        // compareTo is called on it.
        Collections.sort(fields, new Comparator<TicketFieldVO>() {
            public int compare(TicketFieldVO object1, TicketFieldVO object2) {
                int sectionOrderby = object1.getSectionOrderBy().compareTo(
                        object2.getSectionOrderBy());

                return sectionOrderby;
            }
        });

        // Sections come out in first-seen order of the sorted fields: a "Seat" field with order 2
        // and an "Event" field with order 1 give Event, then Seat.
        List<String> sections = getSections(fields);
        LinearLayout view = (LinearLayout) findViewById(R.id.ticketDetailMainContainer);

        for (String section : sections) {
            List<TicketFieldVO> fieldBySection = getFieldBySection(section, fields);

            Collections.sort(fieldBySection, new Comparator<TicketFieldVO>() {
                public int compare(TicketFieldVO object1, TicketFieldVO object2) {
                    int compareFieldOrderby = object1.getFieldOrderBy()
                            .compareTo(object2.getFieldOrderBy());

                    return compareFieldOrderby;
                }
            });

            // This is reset for each section, so the header shows on the first row that passes the
            // type filter; skipped fields do not use up the header.
            String ticketSection = null;

            for (TicketFieldVO ticketFieldVO : fieldBySection) {
                if (ticketFieldVO.getFieldType().intValue() != 6)
                    continue;

                View item = getLayoutInflater().inflate(
                        R.layout.shopping_ticket_detail_item, null);
                TextView header = (TextView) item
                        .findViewById(R.id.ticketDetailItemHeader);
                TextView title = (TextView) item
                        .findViewById(R.id.ticketDetailItemTitle);
                TextView value = (TextView) item
                        .findViewById(R.id.ticketDetailItemValue);

                header.setText(ticketFieldVO.getSection());
                title.setText(ticketFieldVO.getFieldLabel());
                value.setText(ticketFieldVO.getFieldValue());

                // Only the first item of a section shows the section header
                if (!ticketFieldVO.getSection().equals(ticketSection)) {
                    ticketSection = ticketFieldVO.getSection();
                } else {
                    header.setVisibility(View.GONE);
                }

                view.addView(item);
            }
        }

    }

    /**
     * Returns null for a null list, otherwise the fields whose section equals the given name in
     * their current order; onCreate always passes a non-null list.
     */
    private List<TicketFieldVO> getFieldBySection(String section,
            List<TicketFieldVO> list) {
        List<TicketFieldVO> fields = null;

        if (list == null) {
            return fields;
        } else {
            fields = new ArrayList<TicketFieldVO>();
        }

        for (TicketFieldVO ticketFieldVO : list) {
            if (ticketFieldVO.getSection().equals(section)) {
                fields.add(ticketFieldVO);
            }
        }

        return fields;
    }

    /**
     * Distinct section names in first-seen order; no fields gives an empty list.
     */
    private List<String> getSections(List<TicketFieldVO> fields) {
        List<String> sections = new ArrayList<String>();

        if ((fields == null) || (fields.size() == 0)) {
            return sections;
        }

        for (TicketFieldVO ticketFieldVO : fields) {
            if (!sections.contains(ticketFieldVO.getSection())) {
                sections.add(ticketFieldVO.getSection());
            }
        }

        return sections;
    }

    class SectionGroup {
        public String section;
        public List<TicketFieldVO> fields;
    }
}
